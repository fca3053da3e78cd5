/*
 * Holds the logged-in member's profile in one shared instance: saveMemberInfo copies the five
 * fields from a server profile, and the getters hand them out. Values live only in memory, so they
 * are null again after the process restarts until a profile is saved.
 */
package cn.calraria.nanxj.model;

import cn.calraria.nanxj.model.api.MemberProfileResponse;

/**
 * The logged-in member's profile while the app runs; the screens read it, login, register,
 * welcome and user info save it.
 */
public class MemberInfo {
    private static final MemberInfo instance = new MemberInfo();

    private String name;
    private String identifyCode;
    private String phoneNumber;
    private Integer companyId;
    private String companyName;

    public static MemberInfo getInstance() {
        return instance;
    }

    /**
     * Overwrites every field, so a field absent from the profile becomes null rather than keeping
     * its old value.
     */
    public void saveMemberInfo(MemberProfileResponse profile) {
        name = profile.getName();
        identifyCode = profile.getIdentifyCode();
        phoneNumber = profile.getPhoneNumber();
        companyId = profile.getCompanyId();
        companyName = profile.getCompanyName();
    }

    public String getName() {
        return name;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }
}
