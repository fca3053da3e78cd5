package cn.calraria.nanxj.model.api;

/**
 * A new password hash for the phone whose SMS token proves it.
 */
public class ResetPassword {
    private String phoneNumber;
    private String passwordHash;
    private String token;

    public ResetPassword(String phoneNumber, String passwordHash, String token) {
        this.phoneNumber = phoneNumber;
        this.passwordHash = passwordHash;
        this.token = token;
    }
}
