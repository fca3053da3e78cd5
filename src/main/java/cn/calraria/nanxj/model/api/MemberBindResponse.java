/*
 * Bind result shaped like LoginResponse. The token comes from the constructor or its setter, and
 * the profile stays null until setProfile is called.
 */
package cn.calraria.nanxj.model.api;

public class MemberBindResponse {

    private String jwsToken;

    private MemberProfileResponse profile;

    public MemberProfileResponse getProfile() {
        return profile;
    }

    public void setProfile(MemberProfileResponse profile) {
        this.profile = profile;
    }

    public void setJwsToken(String jwsToken) {
        this.jwsToken = jwsToken;
    }

    public MemberBindResponse(String jwsToken) {
        this.jwsToken = jwsToken;
    }

    public String getJwsToken() {
        return jwsToken;
    }
}
