/*
 * Records which of three form states the reset-password screen is in, plus the error text, so
 * Mosby can save it to a Bundle and replay it onto a recreated view through apply. The fragment
 * updates it through setShowLoading, setShowError and setShowInit as it changes what it shows.
 */
package cn.calraria.nanxj.component.resetpass;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class ResetPasswordViewState implements RestorableViewState<ResetPasswordView> {

    public static final int PROGRESS_INIT = 0;
    public static final String KEY_STATE = "ResetPasswordViewState_state";
    public static final String KEY_MESSAGE = "ResetPasswordViewState_message";
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;
    /**
     * Holds one of the PROGRESS_ constants; apply does nothing for any other value.
     */
    private int progress = PROGRESS_INIT;

    private String message = "";

    public ResetPasswordViewState() {

    }

    public ResetPasswordViewState(int progress) {
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE,progress);
        out.putString(KEY_MESSAGE,message);
    }

    @Override
    public RestorableViewState<ResetPasswordView> restoreInstanceState(Bundle in) {
        // Returns a new instance rather than changing this one; a missing message falls back to
        // empty.
        if(in == null) {
            return null;
        }
        ResetPasswordViewState state = new ResetPasswordViewState(in.getInt(KEY_STATE));
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(ResetPasswordView view, boolean retained) {
        // For example, after rotation during a request progress is 1, so setInProgress shows the
        // progress dialog again.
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
            default:
                break;
        }
    }

    public void setShowLoading() {
        this.progress = PROGRESS_LOADING;
    }

    public void setShowError(String message){
        this.progress = PROGRESS_ERROR;
        this.message = message;
    }

    public void setShowInit() {
        this.progress = PROGRESS_INIT;
        // Clears the message so a later error state never carries stale text.
        this.message = "";
    }
}
