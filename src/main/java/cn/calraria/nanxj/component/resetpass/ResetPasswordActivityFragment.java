/*
 * Hosts the set-new-password form in a Mosby MVP fragment whose display state survives recreation.
 * The token and phone number arrive through getInstance's arguments; submit checks the two fields
 * locally, then passes the presenter a ResetPassword built from the phone number, a Base64 SHA-256
 * digest of the password, and the token. The presenter answers through setInProgress, setError and
 * setSuccess, which show a MaterialDialog kept in the dialog field; setInProgress and setError
 * also record the state in ResetPasswordViewState, and reset clears both. A connectivity receiver
 * registered between onStart and onStop turns network loss into an error dialog.
 */
package cn.calraria.nanxj.component.resetpass;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.model.api.ResetPassword;
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

import org.apache.commons.codec.digest.DigestUtils;

public class ResetPasswordActivityFragment extends BaseMvpViewStateFragment<ResetPasswordView, ResetPasswordPresenter>
        implements ResetPasswordView {

    @Bind(R.id.password)
    EditText password;

    @Bind(R.id.confirmPassword)
    EditText confirmPassword;

    @Bind(R.id.buttonSubmit)
    Button buttonSubmit;

    /**
     * Filled from the arguments in onActivityCreated; until then it and phoneNumber are null.
     */
    private String token;
    private String phoneNumber;
    /**
     * A new receiver is created and registered on every onStart and unregistered in onStop, so the
     * two calls must stay paired.
     */
    private NetStateReceiver netStateReceiver;
    /**
     * The most recent dialog; setError, setSuccess, reset and onDestroyView dismiss it before
     * replacing or dropping it.
     */
    MaterialDialog dialog;

    /**
     * Keeps token and phone number in the arguments Bundle, which the framework restores with the
     * fragment after recreation.
     */
    public static ResetPasswordActivityFragment getInstance(String token, String phoneNumber) {
        ResetPasswordActivityFragment fragment = new ResetPasswordActivityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("token", token);
        bundle.putString("phoneNumber", phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, so it must stay
     * public and empty; callers use getInstance.
     */
    public ResetPasswordActivityFragment() {
    }

    @Override
    public ViewState createViewState() {
        return new ResetPasswordViewState();
    }

    @Override
    public ResetPasswordPresenter createPresenter() {
        return new ResetPasswordPresenter(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

        ButterKnife.bind(this,view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() holds these keys only when the fragment came from getInstance.
        token = getArguments().getString("token");
        phoneNumber = getArguments().getString("phoneNumber");
    }

    @Override
    public void onNewViewStateInstance() {

    }

    @Override
    public void setInProgress() {
        // Loading is recorded before the dialog appears, so recreation during a request replays
        // setInProgress.
        ResetPasswordViewState rpvs = (ResetPasswordViewState)getViewState();
        rpvs.setShowLoading();
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交……")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog aborts the pending request and returns
                        // the form to its initial state.
                        getPresenter().cancelSubmit();
                        reset();
                    }
                })
                .show();
    }

    @Override
    public void setError(Throwable e) {
        ResetPasswordViewState rpvs = (ResetPasswordViewState)getViewState();
        // The message is saved so that apply can rebuild the same error dialog after recreation.
        rpvs.setShowError(e.getLocalizedMessage());

        // Dismisses the progress dialog first so the error dialog does not sit on top of it.
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content(e.getLocalizedMessage())
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        reset();
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        reset();
                    }
                })
                .show();
    }

    @Override
    public void setSuccess() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Closing the success dialog by any button or by cancel finishes the host activity.
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content("重置成功")
                .positiveText(R.string.dialog_agree)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                })
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        getActivity().finish();
                    }
                })
                .show();
    }

    @Override
    public void reset() {
        ResetPasswordViewState rpvs = (ResetPasswordViewState)getViewState();
        rpvs.setShowInit();
        if(dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @OnClick(R.id.buttonSubmit)
    @Override
    public void submit() {
        // Length is checked on both fields before equality: for example, a five-character password
        // is rejected here even when both fields match.
        if (password.getText().length() < 6 || confirmPassword.getText().length() < 6){
            setError(new Throwable("密码不能少于6位"));
        }else if (!password.getText().toString().equals(confirmPassword.getText().toString())){
            setError(new Throwable("密码和确认密码不相符"));
        }else {
            // Only the digest is sent: DigestUtils.sha256 gives 32 bytes, which Base64 turns into
            // 44 characters, with NO_WRAP keeping them free of line breaks.
            getPresenter().newPassword(
                    new ResetPassword(
                            phoneNumber,
                            Base64.encodeToString(DigestUtils.sha256(password.getText().toString()),
                                    Base64.NO_WRAP),
                            token
                    )
            );
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; the dialog is dismissed as well, since it belongs to
        // the activity window.
        ButterKnife.unbind(this);
        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {

            }

            @Override
            public void disable() {
                // Network loss goes through the same setError path as a failed request, so the
                // state is saved and the error dialog is shown.
                setError(new Throwable(getString(R.string.msg_net_connect_error)));
            }
        });

        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(
                netStateReceiver,netFilter
        );
        super.onStart();
    }

    @Override
    public void onStop() {
        // Unregisters the instance registered in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
