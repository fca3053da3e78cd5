/*
 * Drives the SMS verification screen: the user enters a phone number and a code, can ask for a
 * code to be resent, and on success the verified number and token are handed back to the calling
 * activity. Button clicks go to the presenter, which calls back through the SmsView methods. Each
 * callback records its mode in the SmsViewState so it can be replayed, and shows or dismisses the
 * single dialog field. After a successful resend a 60-second countdown hides the resend button,
 * and while the fragment is started a broadcast receiver reports a lost connection as an error.
 */
package cn.calraria.nanxj.component.sms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.base.BaseMvpViewStateFragment;
import cn.calraria.nanxj.recevier.NetStateReceiver;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hannesdorfmann.mosby.mvp.viewstate.ViewState;

public class SmsActivityFragment extends BaseMvpViewStateFragment<SmsView, SmsPresenter> implements SmsView {
    @Bind(R.id.phoneNumber)
    EditText phoneNumber;
    @Bind(R.id.editSMSCode)
    EditText editSMSCode;
    @Bind(R.id.buttonResendText)
    TextView buttonResendText;
    @Bind(R.id.buttonResend)
    LinearLayout buttonResend;
    @Bind(R.id.textTimeCount)
    TextView textTimeCount;
    @Bind(R.id.buttonSubmit)
    Button buttonSubmit;
    /**
     * The one dialog shown at a time; reset, setError and onDestroyView dismiss it and set it back
     * to null.
     */
    MaterialDialog dialog;
    /**
     * Counts 60000 ms down in 1000 ms steps, so the resend button stays hidden for about a minute
     * after each successful send.
     */
    TimerCount timerCount = new TimerCount(60000, 1000);
    /**
     * A new receiver is created in each onStart and unregistered in onStop.
     */
    private NetStateReceiver netStateReceiver;

    @Override
    public SmsPresenter createPresenter() {
        return new SmsPresenter(getActivity());
    }

    @Override
    public ViewState createViewState() {
        return new SmsViewState();
    }

    /**
     * Runs when no saved state is restored, so the countdown text starts hidden until the timer's
     * first tick shows it.
     */
    @Override
    public void onNewViewStateInstance() {
        // 倒计时文字不显示
        textTimeCount.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        // Fills the @Bind fields and click handlers through the generated view binder; they stay
        // null until this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.buttonResend)
    public void resendSMS() {
        // Sends the text as it is, even when empty; the presenter shows the sending dialog first
        // and then reports an empty number as an error.
        getPresenter().resendSMS(phoneNumber.getText().toString());
    }

    @Override
    public void setInProgress() {
        // Recording loading lets a restored view state replay this call and show the progress
        // dialog again.
        SmsViewState viewState = (SmsViewState) getViewState();
        viewState.setShowLoading();

        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在提交……")
                .progress(true, 0)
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
    public void setError(Throwable throwable) {
        SmsViewState viewState = (SmsViewState) getViewState();
        // The message is saved so the error dialog can be rebuilt from a restored state.
        viewState.setShowError(throwable.getLocalizedMessage());
        // 显示错误信息
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new MaterialDialog.Builder(getActivity())
                .title(R.string.dialog_title)
                .content(throwable.getLocalizedMessage())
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

    }

    @Override
    public void reset() {
        SmsViewState viewState = (SmsViewState) getViewState();
        viewState.setShowInit();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @OnClick(R.id.buttonSubmit)
    @Override
    public void submit() {
        // The checks run in order, so with both fields empty only the phone number error appears;
        // the presenter is called only when both are filled.
        if (TextUtils.isEmpty(phoneNumber.getText())) {
            setError(new Throwable("手机号码不能为空"));
        } else if (TextUtils.isEmpty(editSMSCode.getText())) {
            setError(new Throwable("验证码不能为空"));
        } else {
            getPresenter().checkCode(phoneNumber.getText().toString(), editSMSCode.getText().toString());
        }
    }

    @Override
    public void setResendSuccess() {
        // Closes the sending dialog before the countdown starts.
        reset();
        timerCount.start();
    }

    @Override
    public void setInResend() {
        SmsViewState viewState = (SmsViewState) getViewState();
        viewState.setShowLoading();

        dialog = new MaterialDialog.Builder(getActivity())
                .content("正在发送信息……")
                .progress(true, 0)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Aborts the pending send; the presenter ignores the failure callback of a
                        // cancelled send.
                        getPresenter().cancelResend();
                        reset();
                    }
                })
                .show();
    }

    @Override
    public void setToken(String phoneNumber, String token) {
        // 设置 token 返回页面
        Intent intent = new Intent();
        // The verified number and token go back to the starting activity as a RESULT_OK result
        // under the keys token and phoneNumber, and the screen then closes.
        intent.putExtra("token", token);
        intent.putExtra("phoneNumber", phoneNumber);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and cancelling the timer stops its ticks from touching
        // views after this point.
        ButterKnife.unbind(this);
        timerCount.cancel();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onStart() {
        // Only a loss of connectivity is acted on, by showing the connection error dialog;
        // regaining it does nothing.
        netStateReceiver = NetStateReceiver.newInstance(new NetStateReceiver.NetStateChangeCallback() {
            @Override
            public void enable() {

            }

            @Override
            public void disable() {
                setError(new Throwable(getString(R.string.msg_net_connect_error)));
            }
        });
        // 设置广播监控网络连接状态
        IntentFilter netFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before super.onStart and paired with the unregister in onStop.
        getActivity().registerReceiver(netStateReceiver, netFilter);
        super.onStart();
    }

    @Override
    public void onStop() {
        getActivity().unregisterReceiver(netStateReceiver);
        super.onStop();
    }

    /**
     * 再次发送验证码计时器
     */
    private class TimerCount extends CountDownTimer {
        public TimerCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick hides the resend button and shows the remaining whole seconds, e.g. 45300
            // ms left gives 45 and the text "45s".
            buttonResend.setClickable(false);
            textTimeCount.setVisibility(View.VISIBLE);
            textTimeCount.setText((millisUntilFinished / 1000) + "s");
            buttonResend.setVisibility(View.GONE);
        }

        @Override
        public void onFinish() {
            // When the count ends the button is clickable and visible again and the count text is
            // hidden.
            buttonResend.setClickable(true);
            textTimeCount.setVisibility(View.GONE);
            buttonResend.setVisibility(View.VISIBLE);
        }
    }
}
