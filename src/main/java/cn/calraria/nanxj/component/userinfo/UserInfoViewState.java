/*
 * Remembers whether the user-info screen is idle, loading or showing an error, plus the error
 * message. The fragment changes it through the setShow methods, saveInstanceState writes both
 * values to a Bundle, restoreInstanceState rebuilds a new instance from it, and apply replays the
 * state on the view by calling reset, setInProgress or setError.
 */
package cn.calraria.nanxj.component.userinfo;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class UserInfoViewState implements RestorableViewState<UserInfoView> {

    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;

    public static final String KEY_STATE = "UserInfoViewState_state";
    public static final String KEY_MESSAGE = "UserInfoViewState_message";

    private int progress = PROGRESS_INIT;

    private String message = "";

    public UserInfoViewState() {
    }

    public UserInfoViewState(int progress) {
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putInt(KEY_STATE, progress);
        outState.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<UserInfoView> restoreInstanceState(Bundle inState) {
        if (inState == null) {
            return null;
        }
        // Bundle.getInt returns 0, which is PROGRESS_INIT, when the key is absent.
        UserInfoViewState viewState = new UserInfoViewState(inState.getInt(KEY_STATE));
        viewState.message = inState.getString(KEY_MESSAGE, "");
        return viewState;
    }

    @Override
    public void apply(UserInfoView view, boolean retained) {
        // A progress value outside the three constants matches no case and leaves the view
        // unchanged.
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
        progress = PROGRESS_LOADING;
    }

    public void setShowError(String message) {
        progress = PROGRESS_ERROR;
        this.message = message;
    }

    public void setShowInit() {
        progress = PROGRESS_INIT;
        // Clearing the message keeps a stale error text from being saved with the init state.
        this.message = "";
    }
}
