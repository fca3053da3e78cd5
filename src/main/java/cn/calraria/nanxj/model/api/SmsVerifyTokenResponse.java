package cn.calraria.nanxj.model.api;

/**
 * The token the server gives for a verified SMS code; it proves the phone to bind and resetpasswd.
 */
public class SmsVerifyTokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
