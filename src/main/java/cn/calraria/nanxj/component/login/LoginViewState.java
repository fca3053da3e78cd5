/*
 * Holds which of three states the login screen is in, plus the error message, so Mosby can save it
 * to a Bundle and replay it on a recreated view. The fragment moves it between states with
 * setShowLoading, setShowError and setShowInit, and apply maps each state back to reset,
 * setInProgress or setError.
 */
package cn.calraria.nanxj.component.login;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class LoginViewState implements RestorableViewState<LoginView> {

    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;
    public static final String KEY_STATE = "LoginViewState_state";
    public static final String KEY_MESSAGE = "LoginViewState_message";
    private int progress = PROGRESS_INIT;
    private String message = "";

    public LoginViewState() {
    }

    public LoginViewState(int progress) {
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE, progress);
        out.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<LoginView> restoreInstanceState(Bundle in) {
        if (in == null) {
            return null;
        }
        // A missing key reads as 0, which is PROGRESS_INIT.
        int progress = in.getInt(KEY_STATE);
        LoginViewState state = new LoginViewState(progress);
        // The empty-string default keeps message non-null when the key is absent.
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(LoginView view, boolean retained) {

        // Any other value matches no case and leaves the view unchanged.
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
        message = "";
    }
}
