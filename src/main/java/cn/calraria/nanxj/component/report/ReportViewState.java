/*
 * Holds the report screen's photo paths and a progress mode, and apply replays the mode onto the
 * view: reset for init, the progress dialog for loading, and an error dialog with the saved
 * message for error. saveInstanceState writes only the mode and the message. A state rebuilt by
 * restoreInstanceState therefore starts with an empty photo list.
 */
package cn.calraria.nanxj.component.report;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

import java.util.ArrayList;

public class ReportViewState implements RestorableViewState<ReportView> {

    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;

    public static final String KEY_STATE = "ResetPasswordViewState_state";
    public static final String KEY_MESSAGE = "ResetPasswordViewState_message";
    public static final String KEY_ID = "ExpressViewState_id";
    public static final String KEY_PHOTOS = "ExpressViewState_photos";

    /**
     * The fragment keeps containerPhotos in the same order as this list, and getPhotos hands out
     * the live list rather than a copy.
     */
    private ArrayList<String> photos = new ArrayList<>(3);

    private int progress;
    private String message = "";

    public ReportViewState() {
        progress = PROGRESS_INIT;
        message = "";
    }

    public ReportViewState(int progress) {
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE, progress);
        out.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<ReportView> restoreInstanceState(Bundle in) {
        if (in == null) {
            // With no saved bundle there is nothing to restore, so null is returned.
            return null;
        }

        int progress = in.getInt(KEY_STATE);
        ReportViewState state = new ReportViewState(progress);
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(ReportView view, boolean retained) {
        // A progress value outside the three constants leaves the view untouched. Init calls
        // view.reset, which also starts a new location lookup.
        switch (progress) {
            case PROGRESS_INIT:
                view.reset();
                break;
            case PROGRESS_LOADING:
                view.setInProgress();
                break;
            case PROGRESS_ERROR:
                view.setError(new Throwable(message));
                break;
        }
    }

    public void setShowLoading(){
        progress = PROGRESS_LOADING;
    }

    public void setShowError(String message) {
        progress = PROGRESS_ERROR;
        this.message = message;
    }

    public void setShowInit(){
        progress = PROGRESS_INIT;
        this.message = "";
    }

    public void clearPhotos() {
        photos = new ArrayList<>(3);
    }

    public void addPhoto(String photo) {
        photos.add(photo);
    }

    public void removePhoto(int index) {
        // An out-of-range index is ignored instead of throwing.
        if (index >= 0 && index < photos.size()) {
            photos.remove(index);
        }
    }

    public ArrayList<String> getPhotos() {
        return photos;
    }

    public void reset() {
        // reset and clearPhotos both replace the list, so a reference taken earlier from getPhotos
        // keeps the old entries.
        photos = new ArrayList<>();
    }
}
