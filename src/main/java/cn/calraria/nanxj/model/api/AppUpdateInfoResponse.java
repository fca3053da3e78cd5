/*
 * Update-check result that holds a version name, a build number, a change log, a release date and
 * a uri. All of them are set only in the constructor and read through getters.
 */
package cn.calraria.nanxj.model.api;

/**
 * 传递新版本信息
 */
public class AppUpdateInfoResponse {
    private String version;
    /**
     * A boxed Integer, so it can be null. Unboxing it into an int would then throw.
     */
    private Integer buildNum;
    private String changeLog;
    private String releaseDate;
    private String uri;

    public AppUpdateInfoResponse(String version, Integer buildNum, String changeLog, String
            releaseDate, String uri) {
        this.version = version;
        this.buildNum = buildNum;
        this.changeLog = changeLog;
        this.releaseDate = releaseDate;
        this.uri = uri;
    }

    public String getVersion() {
        return version;
    }

    public Integer getBuildNum() {
        return buildNum;
    }

    public String getChangeLog() {
        return changeLog;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getUri() {
        return uri;
    }
}
