/*
 * Gson fills these fields by name from the profile answer; with no setters, app code only reads
 * them.
 */
package cn.calraria.nanxj.model.api;

/**
 * The member's profile as the server answers it.
 */
public class MemberProfileResponse {
    private String name;
    private String identifyCode;
    private String phoneNumber;
    /**
     * Boxed, so an answer without it gives null, and unboxing that to int throws.
     */
    private Integer companyId;
    private String companyName;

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
