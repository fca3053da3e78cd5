/*
 * Builds a flat string map of device, network, carrier, cell and optional location details, plus a
 * fixed client version. Each getMap call queries TelephonyManager and WifiManager afresh through
 * the stored context and returns a new HashMap. The location given to the constructor is read only
 * when it is non-null.
 */
package cn.calraria.nanxj.model;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import cn.calraria.nanxj.model.api.Location;

import java.util.HashMap;
import java.util.Map;

public class MachineInfo {
    private Context context;
    private Location location;

    /**
     * location may be null. In that case getMap leaves out every location key.
     */
    public MachineInfo(Context context, Location location) {
        this.context = context;
        this.location = location;
    }



    public Map<String, String> getMap() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService
                (Context.TELEPHONY_SERVICE);
        Map<String, String> info = new HashMap<>();

        info.put("romVersion", android.os.Build.DISPLAY);

        // imei is added only below API 23. From M onward the key is absent, so get("imei") on the
        // map returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            info.put("imei", tm.getDeviceId());
        }

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        info.put("mac", wifiInfo.getMacAddress());

        // For SDK 28 this gives "Android 28". The empty-string prefix on the next line turns
        // RELEASE into a String value.
        info.put("osName", "Android " + Build.VERSION.SDK_INT);
        info.put("osVersion", "" + Build.VERSION.RELEASE);
        info.put("phoneType", android.os.Build.MODEL);


        // Maps the SIM operator code to ispType: 46000, 46002 and 46007 give "1", 46003 gives "2",
        // 46001 gives "3", and any other code gives "0".
        switch (tm.getSimOperator()) {
            case "46000":
            case "46007":
            case "46002":
                //移动
                info.put("ispType", "1");
                break;
            case "46003":
                //电信
                info.put("ispType", "2");
                break;
            case "46001":
                //联通
                info.put("ispType", "3");
                break;
            default:
                //无
                info.put("ispType", "0");
                break;
        }

        // msid is the GSM cell id, or the CDMA base station id, or "0" for any other or null cell
        // location. So the msid key is always present.
        CellLocation cellLocation = tm.getCellLocation();
        if (cellLocation != null) {
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                info.put("msid", "" + gsmCellLocation.getCid());

            } else if (cellLocation instanceof CdmaCellLocation) {

                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                info.put("msid", "" + cdmaCellLocation.getBaseStationId());

            } else {
                info.put("msid", "" + 0);
            }
        }
        else {
            info.put("msid", "" + 0);
        }


        // Location values are stored as returned. HashMap accepts nulls, so a key can map to null.
        if (location != null) {
            info.put("longitude", location.getLongitude());
            info.put("latitude", location.getLatitude());
            info.put("address", location.getAddress());
            info.put("province", location.getProvince());
            info.put("city", location.getCity());
            info.put("county", location.getCounty());
            info.put("street", location.getStreet());
        }

        // version code 的格式为 2.4.0.25
        info.put("clientAppVersion", "2.4.0.25");
        return info;
    }
}
