package cn.calraria.nanxj.model.api;

/**
 * The member's token, sent by ServiceGenerator on every request.
 */
public class AccessToken {
    private String jwsToken;
    private String tokenType;

    public AccessToken(String jwsToken, String tokenType) {
        this.jwsToken = jwsToken;
        this.tokenType = tokenType;
    }

    public String getJwsToken() {
        return jwsToken;
    }
}
