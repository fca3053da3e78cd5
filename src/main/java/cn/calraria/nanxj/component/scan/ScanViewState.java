/*
 * Remembers which of three form states the scan screen is in, plus the error message, so the view
 * can be rebuilt after recreation. The fragment sets the state through setShowLoading,
 * setShowError and setShowInit. saveInstanceState writes both values to a Bundle, and
 * restoreInstanceState reads them into a new instance. apply then replays the matching view call.
 */
package cn.calraria.nanxj.component.scan;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class ScanViewState implements RestorableViewState<ScanView> {
    public static final String KEY_STATE = "ScanViewState_state";
    public static final String KEY_MESSAGE = "ScanViewState_message";

    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;

    private int progress = PROGRESS_INIT;
    private String message = "";

    public ScanViewState(int progress) {
        this.progress = progress;
    }

    public ScanViewState() {
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE, progress);
        out.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<ScanView> restoreInstanceState(Bundle in) {
        // With no saved bundle there is nothing to restore, and null is returned.
        if (in == null) {
            return null;
        }
        ScanViewState state = new ScanViewState(in.getInt(KEY_STATE));
        // A missing message falls back to an empty string.
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(ScanView view, boolean retained) {
        // Replaying calls the same view methods that set each state, so apply reproduces it. A
        // progress value outside the three constants does nothing.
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

    public void setShowLoading() {
        this.progress = PROGRESS_LOADING;
    }

    public void setShowError(String message) {
        this.progress = PROGRESS_ERROR;
        this.message = message;
    }

    public void setShowInit() {
        this.progress = PROGRESS_INIT;
        this.message = "";
    }
}
