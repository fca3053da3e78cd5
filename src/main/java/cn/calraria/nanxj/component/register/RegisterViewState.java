/*
 * Saves and restores the registration screen's progress mode, error message and location through a
 * Bundle across recreation. On apply it replays the mode onto the view: a reset, the progress
 * state, or an error rebuilt from the saved message.
 */
package cn.calraria.nanxj.component.register;

import android.os.Bundle;

import cn.calraria.nanxj.model.api.Location;

import com.hannesdorfmann.mosby.mvp.viewstate.RestorableViewState;

public class RegisterViewState implements RestorableViewState<RegisterView> {

	public static final int PROGRESS_INIT    = 0;
	public static final int PROGRESS_LOADING = 1;
	public static final int PROGRESS_ERROR   = 2;

	public static final  String KEY_STATE   = "RegisterCodeViewState_state";
	public static final  String KEY_MESSAGE = "RegisterCodeViewState_message";
	public static final  String KEY_LOCATION= "RegisterCodeViewState_loc";
	/**
	 * Holds one of the three PROGRESS_ constants; any other value makes apply do nothing.
	 */
	private              int    progress    = PROGRESS_INIT;
	private              String message     = "";
	private              Location loc;

	public RegisterViewState() {

	}

	public RegisterViewState(int progress,  Location loc) {
		this.progress = progress;
		this.loc = loc;
	}

	@Override
	public void saveInstanceState(Bundle out) {
		out.putParcelable(KEY_LOCATION, loc);
		out.putInt(KEY_STATE, progress);
		out.putString(KEY_MESSAGE, message);
	}

	@Override
	public RestorableViewState<RegisterView> restoreInstanceState(Bundle in) {
		// A missing bundle yields null instead of a state, and a missing message restores as an
		// empty string.
		if (in == null) {
			return null;
		}
		Location loc = in.getParcelable(KEY_LOCATION);
		int progress = in.getInt(KEY_STATE);
		RegisterViewState state = new RegisterViewState(progress, loc);
		state.message = in.getString(KEY_MESSAGE, "");
		return state;
	}

	@Override
	public void apply(RegisterView view, boolean retained) {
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

	/**
	 * Returns to the initial mode and also drops the saved location and message.
	 */
	public void reset() {
		progress = PROGRESS_INIT;
		message = "";
		loc = null;
	}

	public Location getLoc() {
		return loc;
	}

	public void setLoc(Location loc) {
		this.loc = loc;
	}

	/**
	 * Same effect as setLoc.
	 */
	public void setGpsLocation(Location location) {
		this.loc = location;
	}
}
