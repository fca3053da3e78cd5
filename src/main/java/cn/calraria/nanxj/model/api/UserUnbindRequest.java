package cn.calraria.nanxj.model.api;

/**
 * Unbinds this phone from the member, with the app version and where it happened.
 */
public class UserUnbindRequest {
    private String version;
    private Location location;

    public UserUnbindRequest(String version, Location location) {
        this.version = version;
        this.location = location;
    }
}
