/*
 * Runs the two network requests of the SMS screen, sending a code and verifying it, and reports
 * each outcome to the attached SmsView. Each request is held in a field so the matching cancel
 * method can abort it, and callbacks do nothing once the view is detached. A successful HTTP
 * response is still checked for an error code in its body; a 404 opens the maintenance screen,
 * other HTTP errors are turned into a Throwable by ErrorUtils, and an UnknownHostException becomes
 * the generic connection error message.
 */
package cn.calraria.nanxj.component.sms;

import android.content.Context;
import android.text.TextUtils;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.SmsVerifyTokenResponse;
import cn.calraria.nanxj.util.NetUtils;

import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsPresenter extends MvpBasePresenter<SmsView> {

    private static final Logger logger = LoggerFactory.getLogger(SmsPresenter.class);
    private NanxjAPI api;
    private Call<BaseResultUpgrade<Void>> callResend;
    private Call<BaseResultUpgrade<SmsVerifyTokenResponse>> callNext;
    private Context context;

    public SmsPresenter(Context context) {
        this.api = NanxjAPIHolder.getApi();
        // Keeps the application context, which outlives the fragment's activity, for reading
        // strings and opening the maintenance screen.
        this.context = context.getApplicationContext();
    }

    public void cancelResend() {
        // Does nothing if no send has started yet or it was already cancelled.
        if (callResend != null && !callResend.isCanceled()) {
            callResend.cancel();
        }
    }

    public void cancelSubmit() {
        if (callNext != null && !callNext.isCanceled()) {
            callNext.cancel();
        }
    }

    public void resendSMS(String phoneNumber) {
        // The sending dialog is shown before the empty check, so for an empty number setError
        // replaces that dialog with the error dialog.
        getView().setInResend();
        if (TextUtils.isEmpty(phoneNumber)) {
            getView().setError(new Throwable("手机号不能为空"));
        } else {
            callResend = api.sendSmsMessage(phoneNumber);
            callResend.enqueue(new Callback<BaseResultUpgrade<Void>>() {
                @Override
                public void onResponse(Response<BaseResultUpgrade<Void>> response) {
                    if (isViewAttached()) {
                        if (response.isSuccess()) {
                            // When NetUtils.isResponseReplace holds for a successful response, the
                            // maintenance screen opens instead of any view update.
                            if (NetUtils.isResponseReplace(response)) {
                                // 跳转到维护页面
                                IntentStarter.showMaintain(context);
                            } else {
                                // A non-null code in the body marks a failure even though the HTTP
                                // status succeeded; a null code means the code was sent and the
                                // countdown can start.
                                if (response.body().getCode() != null) {
                                    // 错误信息
                                    logger.error("错误信息：{}", response.body().throwable());
                                    getView().setError(response.body().throwable());
                                } else {
                                    // 验证码发送成功，开始倒计时
                                    getView().setResendSuccess();
                                }
                            }
                        } else {
                            if (response.code() == 404) {
                                // 跳转到维护页面
                                IntentStarter.showMaintain(context);
                            } else {
                                getView().setError(ErrorUtils.parseThrowable(response));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // A cancelled send also ends here and is ignored, since the dialog's cancel
                    // listener has already reset the screen.
                    if (isViewAttached() && !callResend.isCanceled()) {
                        if (t instanceof UnknownHostException) {
                            getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                        } else {
                            getView().setError(t);
                        }
                    }
                }
            });
        }
    }

    public void checkCode(final String phoneNumber, String smsCode) {
        // Unlike resendSMS there is no empty check here, because the fragment's submit checks both
        // fields before calling this.
        getView().setInProgress();
        callNext = api.verifySmsCode(phoneNumber, smsCode);
        callNext.enqueue(new Callback<BaseResultUpgrade<SmsVerifyTokenResponse>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<SmsVerifyTokenResponse>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        if (response.body().getCode() != null) {
                            // 错误信息
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {
                            // With a null code the body's data is read directly, so a successful
                            // body must carry data with a token.
                            getView().setToken(phoneNumber, response.body().getData().getToken());
                        }
                    } else {
                        if (response.code() == 404) {
                            // 跳转到维护页面
                            IntentStarter.showMaintain(context);
                        } else {
                            getView().setError(ErrorUtils.parseThrowable(response));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (isViewAttached()) {
                    // Malformed JSON opens the maintenance screen even for a cancelled call,
                    // because this check comes before the cancel check.
                    if (t instanceof MalformedJsonException) {
                        // 服务器返回异常信息
                        IntentStarter.showMaintain(context);
                    } else if (!callNext.isCanceled()) {
                        if (t instanceof UnknownHostException) {
                            getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                        } else {
                            getView().setError(t);
                        }
                    }
                }
            }
        });
    }
}
