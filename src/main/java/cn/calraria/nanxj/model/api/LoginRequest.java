/*
 * Login body sent to users/login, with the phone number, a password hash and a string info map
 * such as the one MachineInfo.getMap builds. All three are set only in the constructor.
 */
package cn.calraria.nanxj.model.api;

import java.util.Map;

public class LoginRequest {

    private String phoneNumber;
    private String passwordHash;
    private Map<String, String> info;

    public LoginRequest(String phoneNumber, String passwordHash, Map<String, String> info) {
        this.phoneNumber = phoneNumber;
        this.passwordHash = passwordHash;
        this.info = info;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public Map<String, String> getInfo() {
        return info;
    }
}
