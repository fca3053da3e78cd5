/*
 * Builds the registration body in two steps: the constructor fixes the phone and the SMS token
 * that proves it, and the form then fills the rest through setters before Gson sends it. Setters
 * left uncalled keep their fields null, which Gson by default leaves out of the JSON.
 */
package cn.calraria.nanxj.model.api;

import java.util.Map;

/**
 * Registration: the verified phone with its SMS token, then the member's details set by the
 * register form.
 */
public class MemberBindRequest {
    private String phoneNumber;
    private String token;
    private String name;
    private String identifyCode;
    private String birthday;
    private String passwordHash;
    private String companyId;
    private Map<String, String> info;

    public MemberBindRequest(String phoneNumber, String token) {
        this.phoneNumber = phoneNumber;
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdentifyCode(String identifyCode) {
        this.identifyCode = identifyCode;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    /**
     * The map is kept by reference and goes out as a JSON object of its entries.
     */
    public void setInfo(Map<String, String> info) {
        this.info = info;
    }
}
