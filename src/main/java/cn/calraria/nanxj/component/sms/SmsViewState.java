/*
 * Records which of three modes the SMS screen is in, plus any error message, so the screen can be
 * rebuilt after recreation. saveInstanceState writes both into a Bundle, restoreInstanceState
 * builds a new state from it, and apply replays the mode by calling reset, setInProgress or
 * setError on the view.
 */
package cn.calraria.nanxj.component.sms;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class SmsViewState implements RestorableViewState<SmsView> {
    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;
    public static final String KEY_STATE = "SmsViewState_state";
    public static final String KEY_MESSAGE = "SmsViewState_message";
    private int progress = PROGRESS_INIT;

    public SmsViewState() {
        super();
    }

    private String message = "";

    public SmsViewState(int progress) {
        super();
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE, progress);
        out.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<SmsView> restoreInstanceState(Bundle in) {
        if (in == null) {
            return null;
        }
        // A missing key reads as 0, which is PROGRESS_INIT.
        SmsViewState state = new SmsViewState(in.getInt(KEY_STATE));
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(SmsView view, boolean retained) {
        // A progress value outside the three constants matches no case and leaves the view
        // untouched.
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
