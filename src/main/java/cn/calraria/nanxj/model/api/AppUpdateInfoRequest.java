/*
 * Request body for the update check, filled once in the constructor and then exposed through
 * getters and setters. Version, build, last version and uid come from the values AppPref.save
 * stored. The device fields come from MachineInfo maps. Location entries and clientAppVersion from
 * that map are not copied.
 */
package cn.calraria.nanxj.model.api;

import android.content.Context;

import cn.calraria.nanxj.model.AppPref;
import cn.calraria.nanxj.model.MachineInfo;

public class AppUpdateInfoRequest {
    //当前版本
    private String version;
    private String buildNum;
    //上一次安装的版本
    private String lastBuildNum;
    private String lastVersion;

    private String uid;
    private String imei;
    private String mac;
    private String msid;
    private String osName;
    private String osVersion;
    private String romVersion;
    //机型
    private String phoneModel;
    //运营商类型
    private String ispType;

    /**
     * mi must be non-null. If AppPref.save has not run yet, version, buildNum and uid read as
     * empty strings, and the last pair stays empty until save has recorded an upgrade.
     */
    public AppUpdateInfoRequest(MachineInfo mi, Context context) {
        //当前版本
        this.version = AppPref.read(context, AppPref.VERSION);
        this.buildNum = AppPref.read(context, AppPref.BUILDNUM);
        //上一次安装的版本,为空的话，看不出何时升级的
        this.lastBuildNum = AppPref.read(context, AppPref.LAST_BUILDNUM);
        this.lastVersion = AppPref.read(context, AppPref.LAST_VERSION);

        this.uid = AppPref.read(context, AppPref.CLIENT_UID);
        // Each mi.getMap() call builds a new map and repeats every system-service query, so this
        // constructor queries the device eight times. imei is null on API 23 and later.
        this.imei = mi.getMap().get("imei");
        this.msid = mi.getMap().get("msid");
        this.mac = mi.getMap().get("mac");
        this.osName = mi.getMap().get("osName");
        this.osVersion = mi.getMap().get("osVersion");
        // phoneModel is filled from the map key "phoneType", which holds Build.MODEL.
        this.phoneModel = mi.getMap().get("phoneType");
        this.ispType = mi.getMap().get("ispType");
        this.romVersion = mi.getMap().get("romVersion");
    }

    /**
     * buildNum is a String here, while AppUpdateInfoResponse carries it as an Integer, so
     * comparing the two needs a conversion.
     */
    public String getBuildNum() {
        return buildNum;
    }

    public void setBuildNum(String buildNum) {
        this.buildNum = buildNum;
    }

    /**
     * May return null on API 23 and later, because the map then has no imei key.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getIspType() {
        return ispType;
    }

    public void setIspType(String ispType) {
        this.ispType = ispType;
    }

    public String getLastBuildNum() {
        return lastBuildNum;
    }

    public void setLastBuildNum(String lastBuildNum) {
        this.lastBuildNum = lastBuildNum;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMsid() {
        return msid;
    }

    public void setMsid(String msid) {
        this.msid = msid;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
