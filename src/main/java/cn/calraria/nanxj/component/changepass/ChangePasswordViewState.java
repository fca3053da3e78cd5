/*
 * Records which of three screen modes the form is in, plus the error text, so Mosby can persist it
 * to a Bundle and replay it on a new view. The fragment's callbacks update it through the setShow
 * methods. apply then calls the matching view callback, which in turn writes the same mode again.
 */
package cn.calraria.nanxj.component.changepass;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class ChangePasswordViewState implements RestorableViewState<ChangePasswordView> {
    public static final int PROGRESS_INIT = 0;
    public static final int PROGRESS_LOADING = 1;
    public static final int PROGRESS_ERROR = 2;

    public static final String KEY_STATE = "ChangePasswordViewState_state";
    public static final String KEY_MESSAGE = "ChangePasswordViewState_message";

    /**
     * Starts in init mode with an empty message, and the message only matters in error mode.
     */
    private int progress = PROGRESS_INIT;
    private String message = "";

    public ChangePasswordViewState() {

    }

    public ChangePasswordViewState(int progress) {
        this.progress = progress;
    }

    @Override
    public void saveInstanceState(Bundle out) {
        out.putInt(KEY_STATE, progress);
        out.putString(KEY_MESSAGE, message);
    }

    @Override
    public RestorableViewState<ChangePasswordView> restoreInstanceState(Bundle in) {
        if (in == null) {
            return null;
        }
        // A Bundle without the key yields 0, which is PROGRESS_INIT, and a missing message yields
        // the empty string.
        ChangePasswordViewState state = new ChangePasswordViewState(in.getInt(KEY_STATE));
        state.message = in.getString(KEY_MESSAGE, "");
        return state;
    }

    @Override
    public void apply(ChangePasswordView view, boolean retained) {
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
            // An unknown value restored from a Bundle leaves the view untouched.
            default:
                break;
        }
    }

    /**
     * 设置显示错误信息
     */
    public void setShowError(String message) {
        this.progress = PROGRESS_ERROR;
        this.message = message;
    }

    /**
     * 初始化界面
     */
    public void setShowInit() {
        this.progress = PROGRESS_INIT;
        message = "";
    }

    /**
     * 设置正在加载
     */
    public void setShowLoading() {
        this.progress = PROGRESS_LOADING;
    }
}
