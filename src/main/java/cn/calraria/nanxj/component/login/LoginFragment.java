/*
 * Login screen built on a Mosby view-state fragment. submit checks the phone number and password,
 * hashes the password and passes it to LoginPresenter with device and location data. The presenter
 * then calls back setInProgress, setError, or setData followed by setSuccess. Each of these also
 * records the screen's state in LoginViewState, so a recreated fragment can replay it. The dialog
 * field holds whichever progress or error dialog is showing. A location lookup starts only for a
 * fresh view state, and a connectivity receiver is registered while the fragment is visible to the
 * user.
 */
package cn.calraria.nanxj.component.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.MachineInfo;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.AccessToken;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.LoginResponse;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import org.apache.commons.codec.digest.DigestUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoginFragment extends BaseMvpViewStateFragment<LoginView, LoginPresenter>
        implements LoginView {

    private static final Logger logger = LoggerFactory.getLogger(LoginActivity.class);
    /**
     * Request code for the SMS verification screen; onActivityResult matches it before opening the
     * reset-password screen.
     */
    private static final int REQUEST_SMS_CODE = 1000;
    @Bind(R.id.buttonLogin)
    Button buttonLogin;

    @Bind(R.id.textRetrivePassword)
    TextView textRetrivePassword;

    @Bind(R.id.editTextPassword)
    EditText editTextPassword;

    @Bind(R.id.editTextPhoneNumber)
    EditText editTextPhoneNumber;

    /**
     * The progress or error dialog currently shown, or null; setError, reset and onDestroyView
     * dismiss it before clearing the field.
     */
    MaterialDialog dialog;

    /**
     * Last location the presenter reported; it stays null until one arrives, and submit passes
     * whatever is here into MachineInfo.
     */
    private Location location;

    /**
     * Non-null only while registered with the activity, so unregistering can be skipped when
     * nothing was registered.
     */
    private NetStateReceiver netStateReceiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps a dialog from outliving the view it was shown over.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @NonNull
    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(getActivity());
    }

    @Override
    public ViewState<LoginView> createViewState() {
        return new LoginViewState();
    }

    @Override
    public void onNewViewStateInstance() {
        // Mosby calls this only when no saved view state was restored, so the location lookup is
        // not repeated after a restore.
        getPresenter().doGetLocation();
    }

    @Override
    public void onViewStateInstanceRestored(boolean instanceStateRetained) {
        super.onViewStateInstanceRestored(instanceStateRetained);
    }

    @Override
    public void setError(Throwable e) {
        LoginViewState vs = (LoginViewState) getViewState();
        // Records the message so LoginViewState.apply can show the same error again after the
        // fragment is recreated.
        vs.setShowError(e.getLocalizedMessage());
        // An open progress dialog is dismissed first, so the error dialog replaces it instead of
        // stacking on top.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // Both cancelling and pressing any button call reset, which puts the view state back to
        // initial, so a rotation after dismissal does not bring the error back.
        dialog = new MaterialDialog.Builder(getActivity()).title("提示信息").content(e
                .getLocalizedMessage()).positiveText(R.string.dialog_agree).cancelListener(new
                                                                                                   DialogInterface
                                                                                                           .OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                reset();
            }
        }).onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                reset();
            }
        }).show();
    }

    @Override
    public void setSuccess() {
        // Resetting first dismisses the progress dialog before the activity is left.
        reset();
        IntentStarter.showIndex(getActivity(), true);
        // Finishing the host activity closes the login screen once the index screen is started.
        getActivity().finish();
    }

    @Override
    public void setInProgress() {
        LoginViewState vs = (LoginViewState) getViewState();
        vs.setShowLoading();
        // progress(true, 0) gives an indeterminate spinner with no maximum value.
        dialog = new MaterialDialog.Builder(getActivity()).content("正在登录").progress(true, 0)
                .cancelListener(new
                                        DialogInterface
                                                .OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the dialog cancels the network call; the presenter's onFailure then
                // sees isCanceled and shows no error.
                getPresenter().cancelLogin();
                reset();
            }
        }).show();
    }

    @Override
    public void reset() {
        LoginViewState vs = (LoginViewState) getViewState();
        vs.setShowInit();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void submit() {
        String phone = editTextPhoneNumber.getText().toString();
        String pass = editTextPassword.getText().toString();
        // Checks run in order and stop at the first failure: empty phone, then empty password,
        // then length outside 6 to 20. A 5-character password gets the length message and never
        // reaches the presenter.
        if (TextUtils.isEmpty(phone)) {
            setError(new Throwable("登录账号不可为空"));
        } else if (TextUtils.isEmpty(pass)) {
            setError(new Throwable("密码不可为空"));
        } else if (pass.length() < 6 || pass.length() > 20) {
            setError(new Throwable("密码长度为6-20位"));
        } else {
            // Only the Base64 of the password's SHA-256 digest is sent; the 32-byte digest becomes
            // a 44-character string, and NO_WRAP keeps it on one line.
            getPresenter().doLogin(phone, Base64.encodeToString(DigestUtils.sha256(pass), Base64
                    .NO_WRAP), new MachineInfo(getActivity(), location).getMap());
        }
    }

    /**
     * Stores the JWS token, rebuilds the shared API client around it and saves the profile.
     * Returning this lets the presenter chain setSuccess, so all three are done before the index
     * screen opens.
     */
    @Override
    public LoginView setData(LoginResponse loginResponse) {
        //save token
        AccessTokenPref.save(getActivity(), loginResponse.getJwsToken());
        //init api;
        NanxjAPIHolder.createApi(getActivity(), new AccessToken(loginResponse.getJwsToken(), ""));
        // save memberInfo
        MemberInfo.getInstance().saveMemberInfo(loginResponse.getProfile());
        return this;
    }

    @Override
    public void setGpsLocation(Location loc) {
        location = loc;
    }

    @OnClick(R.id.buttonLogin)
    public void onClickLogin() {
        submit();
    }

    @OnCheckedChanged(R.id.toggleButton)
    public void onPasswordViewChanged(ToggleButton toggle) {
        // Checked shows the password as plain text through a null transformation; unchecked masks
        // it again.
        editTextPassword.setTransformationMethod(toggle.isChecked() ? null : new
                PasswordTransformationMethod());
        // Moves the cursor back to the end of the text after the transformation changes.
        editTextPassword.setSelection(editTextPassword.getText().length());
    }

    @OnClick(R.id.textRetrivePassword)
    public void forgetPassword() {
        IntentStarter.showSms(this, REQUEST_SMS_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Continues only after a successful SMS verification, passing that screen's token and
        // phoneNumber extras to the reset-password screen.
        if (requestCode == REQUEST_SMS_CODE && resultCode == Activity.RESULT_OK) {
            IntentStarter.showResetPassword(getActivity(), data.getStringExtra("token"), data
                    .getStringExtra("phoneNumber"));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Registers a receiver while shown and unregisters it when hidden. A lost connection
        // reports the network message through setError; regaining it does nothing.
        if (getUserVisibleHint()) {
            netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver
                                                                    .NetStateChangeCallback() {
                @Override
                public void enable() {
                }

                @Override
                public void disable() {
                    setError(new Throwable(getString(R.string.msg_net_connect_error)));
                }
            });
            IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            getActivity().registerReceiver(netStateReceiver, netFilter);
        } else {
            // The null check lets this branch run when nothing was registered, as when onDestroy
            // calls it for a fragment that was never shown.
            if (netStateReceiver != null) {
                getActivity().unregisterReceiver(netStateReceiver);
                netStateReceiver = null;
            }
        }

    }

    @Override
    public void onDestroy() {
        // A receiver registered while the page was shown goes with the screen.
        setUserVisibleHint(false);
        super.onDestroy();
    }

}
