/*
 * Runs a change-password form: submit() validates the fields locally, then either shows an error
 * dialog or passes both passwords to the presenter, which answers through setInProgress, setError,
 * setSuccess or reset. Each of those records its mode in ChangePasswordViewState before changing
 * the UI, so a recreated view can be replayed into the same screen. The dialog field holds the
 * progress or error dialog currently shown. Between onStart and onStop a connectivity receiver
 * turns network loss into an error.
 */
package cn.calraria.nanxj.component.changepass;

import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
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
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

public class ChangePasswordActivityFragment extends BaseMvpViewStateFragment<ChangePasswordView, ChangePasswordPresenter> implements ChangePasswordView {
    @Bind(R.id.oldPass)
    EditText oldPass;
    @Bind(R.id.newPass)
    EditText newPass;
    @Bind(R.id.confirmPass)
    EditText confirmPass;
    @Bind(R.id.button)
    Button button;
    MaterialDialog dialog;

    private NetStateReceiver netStateReceiver;

    public ChangePasswordActivityFragment() {
    }

    @Override
    public ViewState createViewState() {
        return new ChangePasswordViewState();
    }

    @Override
    public ChangePasswordPresenter createPresenter() {
        return new ChangePasswordPresenter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Binding happens against the inflated view, so the @Bind fields are null before this line
        // and again after onDestroyView unbinds them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onNewViewStateInstance() {

    }

    @Override
    public void setInProgress() {
        ChangePasswordViewState cpvs = (ChangePasswordViewState) getViewState();
        // The mode is recorded before the dialog is built, so a restore during submission replays
        // setInProgress.
        cpvs.setShowLoading();
        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交……")
                .progress(true,0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getPresenter().cancelSubmit();
                        reset();
                    }
                })
                .show();

    }

    @Override
    public void setError(Throwable e) {
        ChangePasswordViewState cpvs = (ChangePasswordViewState) getViewState();
        cpvs.setShowError(e.getLocalizedMessage());
        // The previous dialog, usually the progress one, is dismissed so only the error dialog
        // stays on screen.
        if (dialog != null) {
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
        reset();
        getActivity().finish();
    }


    @Override
    public void reset() {
        ChangePasswordViewState cpvs = (ChangePasswordViewState) getViewState();
        cpvs.setShowInit();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @OnClick(R.id.button)
    @Override
    public void submit() {
        // Checks stop at the first failure, in this order: empty old, new or confirm field, new
        // shorter than 6, then mismatch; e.g. new "abc12" with the same confirm fails on length (5
        // < 6).
        if (TextUtils.isEmpty(oldPass.getText())) {
            setError(new Throwable("旧密码不能为空"));
        } else if (TextUtils.isEmpty(newPass.getText())) {
            setError(new Throwable("新密码不能为空"));
        } else if (TextUtils.isEmpty(confirmPass.getText())) {
            setError(new Throwable("确认密码不能为空"));
        } else if (newPass.getText().length() < 6) {
            setError(new Throwable("新密码长度至少6位"));
        } else if (!newPass.getText().toString().equals(confirmPass.getText().toString())) {
            setError(new Throwable("新密码与确认密码不同"));
        } else {
            getPresenter().changePassword(oldPass.getText().toString(), newPass.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and the dialog is dismissed here too so it does not
        // stay up after the view is gone.
        ButterKnife.unbind(this);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        // A fresh receiver is created on each start and unregistered in onStop, so the two calls
        // must stay paired across the lifecycle.
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {
            }

            @Override
            public void disable() {
                // Losing connectivity reuses the error path, so it also puts the view state into
                // error mode.
                setError(new Throwable(getString(R.string.msg_net_connect_error)));
            }
        });
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(netStateReceiver, netFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }
}
