/*
 * Holds one location fix as seven strings with no setters, and carries it two ways: Gson writes
 * its instance fields by name into request bodies such as ReportRequest and UserUnbindRequest,
 * leaving the static CREATOR out, and Parcelable moves it through a Bundle. The parcel form keeps
 * no names, so writeToParcel and CREATOR must handle the fields in one order.
 */
package cn.calraria.nanxj.model.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A location fix as the presenters build it from the location service: coordinates as decimal
 * strings and the address parts. Parcelable so view states can keep it in a Bundle.
 */
public class Location implements Parcelable {
    private String longitude;
    private String latitude;
    private String province;
    private String city;
    private String county;
    private String street;
    private String address;

    public Location(String longitude, String latitude, String province, String city, String county,
                    String street, String address) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.county = county;
        this.street = street;
        this.address = address;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the constructor's argument order, and createFromParcel reads back in
        // that same order, so adding, removing or reordering a field means changing both places.
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(street);
        dest.writeString(address);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the seven reads land on longitude through
            // address in turn.
            return new Location(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
