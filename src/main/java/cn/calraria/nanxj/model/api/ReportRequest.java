/*
 * Holds one report as Gson will send it, fields by name, with the location nested as an object.
 */
package cn.calraria.nanxj.model.api;

import java.util.List;

/**
 * A report sent to "reports"; photos are local paths until the presenter swaps in the uploaded
 * URIs.
 */
public class ReportRequest {
    private String expressNumber;
    private String identifyCode;
    private String phoneNumber;
    private String name;
    private String reason;
    private List<String> photos;
    private Location location;

    public ReportRequest(String expressNumber, String identifyCode, String phoneNumber, String name,
                         String reason, List<String> photos, Location location) {
        this.expressNumber = expressNumber;
        this.identifyCode = identifyCode;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.reason = reason;
        // The list is kept as given, not copied, so later changes by the caller show in the
        // request.
        this.photos = photos;
        this.location = location;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Replacing the whole list leaves the caller's original list of local paths untouched.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }
}
