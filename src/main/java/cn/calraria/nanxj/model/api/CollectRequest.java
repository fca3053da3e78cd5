/*
 * Carries one collected parcel as flat fields: seven location strings, a remark, the photo list,
 * the express number, four sender fields and two receiver fields. The form constructor takes a
 * Location and copies its parts, the table constructor takes every field as stored; both end in
 * the same field assignments, so the two paths give the same shape. Only photos can change after
 * construction.
 */
package cn.calraria.nanxj.model.api;

import java.util.List;

/**
 * One parcel taken in: where, the sender (ID card fields and phone), the receiver and the photos
 * (local paths until the presenter swaps in the uploaded URIs). Sent to "expresses" or kept in
 * the express table.
 */
public class CollectRequest {
    /**
     * Coordinates are kept as strings, exactly as the Location supplies them.
     */
    private String longitude;
    private String latitude;
    private String province;
    private String city;
    private String county;
    private String street;
    private String address;
    private String remark;
    private List<String> photos;
    private String expressNumber;
    private String sender;
    private String identifyCode;
    private String nation;
    private String phoneNumber;
    private String receiverCity;
    /**
     * The receiver has only a city and a mobile number; unlike the sender, no name or street is
     * kept.
     */
    private String receiverMobilephone;

    /**
     * From the express form; a null location leaves the location fields null.
     */
    public CollectRequest(Location loc, String remark, List<String> photos, String expressNumber,
                          String sender, String identifyCode, String nation, String phoneNumber,
                          String receiverCity, String receiverMobilephone) {
        // Delegates with nulls for the seven location fields, so a null Location leaves them null;
        // the location is copied afterward because Java allows no statement before the this call.
        this(null, null, null, null, null, null, null, remark, photos, expressNumber, sender,
                identifyCode, nation, phoneNumber, receiverCity, receiverMobilephone);
        // Each part is copied as the Location returns it, so a null part of a non-null Location
        // also stays null here.
        if (loc != null) {
            longitude = loc.getLongitude();
            latitude = loc.getLatitude();
            province = loc.getProvince();
            city = loc.getCity();
            county = loc.getCounty();
            street = loc.getStreet();
            address = loc.getAddress();
        }
    }

    /**
     * From a row of the express table.
     */
    public CollectRequest(String longitude, String latitude, String province, String city,
                          String county, String street, String address, String remark,
                          List<String> photos, String expressNumber, String sender,
                          String identifyCode, String nation, String phoneNumber,
                          String receiverCity, String receiverMobilephone) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.county = county;
        this.street = street;
        this.address = address;
        this.remark = remark;
        // The list is stored as passed, not copied, so later changes to the caller's list show
        // here.
        this.photos = photos;
        this.expressNumber = expressNumber;
        this.sender = sender;
        this.identifyCode = identifyCode;
        this.nation = nation;
        this.phoneNumber = phoneNumber;
        this.receiverCity = receiverCity;
        this.receiverMobilephone = receiverMobilephone;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getRemark() {
        return remark;
    }

    public List<String> getPhotos() {
        return photos;
    }

    /**
     * Replaces the whole list; the only field that can change after construction.
     */
    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getExpressNumber() {
        return expressNumber;
    }

    public String getSender() {
        return sender;
    }

    public String getIdentifyCode() {
        return identifyCode;
    }

    public String getNation() {
        return nation;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getReceiverCity() {
        return receiverCity;
    }

    public String getReceiverMobilephone() {
        return receiverMobilephone;
    }
}
