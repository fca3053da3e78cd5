/*
 * Holds the express screen's GPS location, photo paths, express code and expresser name and id so
 * they survive recreation of the view. saveInstanceState writes all five into a Bundle under the
 * KEY_ constants, and restoreInstanceState reads them back into a new instance. apply then pushes
 * the location and photos onto an ExpressView, while the setters and photo methods keep the state
 * in step with the user's edits.
 */
package cn.calraria.nanxj.component.express;

import android.os.Bundle;

import cn.calraria.nanxj.model.api.Location;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.util.ArrayList;
import java.util.List;

public class ExpressViewState implements RestorableViewState<ExpressView> {
    public static final String KEY_LOCATION = "ExpressViewState_loc";
    public static final String KEY_PHOTOS = "ExpressViewState_photos";
    public static final String KEY_NAME = "ExpressViewState_name";
    public static final String KEY_ID = "ExpressViewState_id";
    public static final String KEY_CODE = "ExpressViewState_code";
    private Location loc;
    /**
     * Starts empty with room for three paths; the full constructor stores the list it is given as
     * is, not a copy.
     */
    private ArrayList<String> photos = new ArrayList<>(3);
    private String expressCode;
    private String expresserName;
    private String expresserId;

    public ExpressViewState() {

    }

    public ExpressViewState(Location loc, ArrayList<String> photos, String expressCode, String expresserName, String expresserId) {
        this.loc = loc;
        this.photos = photos;
        this.expressCode = expressCode;
        this.expresserName = expresserName;
        this.expresserId = expresserId;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putParcelable(KEY_LOCATION, loc);
        out.putStringArrayList(KEY_PHOTOS, photos);
        out.putString(KEY_CODE, expressCode);
        out.putString(KEY_NAME, expresserName);
        out.putString(KEY_ID, expresserId);
    }

    @Override
    public RestorableViewState<ExpressView> restoreInstanceState(Bundle in) {
        // A null Bundle gives null; otherwise each field is read under the same key
        // saveInstanceState used, so the key constants must stay paired between the two methods.
        return (in == null) ? null : new ExpressViewState(
                (Location) in.getParcelable(KEY_LOCATION),
                in.getStringArrayList(KEY_PHOTOS),
                in.getString(KEY_CODE),
                in.getString(KEY_NAME),
                in.getString(KEY_ID)
        );
    }

    @Override
    public void apply(ExpressView view, boolean retained) {
        // Installing an empty list before the replay means that if view.addPhoto records each
        // photo back into this state, the list ends up holding each path once rather than twice.
        List<String> photos = this.photos;
        this.photos = new ArrayList<>();

        if (hasLocation())
            view.setGpsLocation(loc);
        if (photos.size() > 0) {
            for (int i = 0; i < photos.size(); i++) {
                String photo = photos.get(i);
                view.addPhoto(photo);
            }
        }
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public void clearPhotos() {
        photos = new ArrayList<>(3);
    }

    public void addPhoto(String photo) {
        photos.add(photo);
    }

    /**
     * Indexes outside 0..size-1 are ignored; with two photos, removePhoto(2) changes nothing.
     */
    public void removePhoto(int index) {
        if (index >= 0 && index < photos.size())
            photos.remove(index);
    }

    public void setGpsLocation(Location location) {
        this.loc = location;
    }

    /**
     * Unlike clearPhotos, this also drops the location, code, name and id.
     */
    public void reset() {
        this.loc = null;
        this.photos = new ArrayList<>();
        this.expresserName = null;
        this.expresserId = null;
        this.expressCode = null;
    }

    public boolean hasLocation() {
        return loc != null;
    }


    public Location getLoc() {
        return loc;
    }

    /**
     * Returns the live list, so changes the caller makes to it change this state.
     */
    public ArrayList<String> getPhotos() {
        return photos;
    }

    public String getExpressCode() {
        return expressCode;
    }

    public String getExpresserName() {
        return expresserName;
    }

    public String getExpresserId() {
        return expresserId;
    }
}
