/*
 * Sends the change-password request asynchronously and maps each outcome onto the attached view. A
 * successful HTTP response still counts as failure when its body carries a non-null code, while a
 * replaced response or an HTTP 404 opens the maintenance screen instead of an error. Only the
 * latest call is remembered, so cancelSubmit affects that one. Results that arrive after the view
 * has detached are dropped.
 */
package cn.calraria.nanxj.component.changepass;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ChangePasswordRequest;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.util.NetUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordPresenter extends MvpBasePresenter<ChangePasswordView> {
    private static final Logger logger = LoggerFactory.getLogger(ChangePasswordPresenter.class);

    private NanxjAPI api = NanxjAPIHolder.getApi();
    private Context context;
    private Call<BaseResultUpgrade<Void>> callChangePassword;

    public ChangePasswordPresenter(Context context) {
        // Keeping the application context avoids holding on to the activity the fragment passes
        // in.
        this.context = context.getApplicationContext();
    }

    public void cancelSubmit() {
        // Calls that are already cancelled are left alone, and before any submit the field is
        // still null.
        if (callChangePassword != null && !callChangePassword.isCanceled()) {
            callChangePassword.cancel();
        }
    }

    /**
     * 修改密码
     *
     * @param oldPass 旧密码
     * @param newPass 新密码
     */
    public void changePassword(String oldPass, String newPass) {
        final Call<BaseResultUpgrade<Void>> call = api.changePassword(new ChangePasswordRequest(oldPass, newPass));
        // Overwriting the field means an earlier in-flight call can no longer be cancelled through
        // cancelSubmit, though its callback still runs.
        callChangePassword = call;
        call.enqueue(new Callback<BaseResultUpgrade<Void>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<Void>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        if (NetUtils.isResponseReplace(response)) {
                            IntentStarter.showMaintain(context);
                        } else if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {

                            getView().setSuccess();
                        }
                    } else {
                        if (response.code() == 404) {
                            IntentStarter.showMaintain(context);
                        } else {
                            // 非成功响应没有 body，使用状态信息
                            getView().setError(response.body() != null
                                    ? response.body().throwable()
                                    : new Throwable(response.message()));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A cancelled call also ends here, maybe after a new one has started. Skipping it
                // keeps a user cancel from showing an error.
                if (isViewAttached() && !call.isCanceled()) {
                    // An unknown host is shown with the app's connection message instead of the
                    // raw exception.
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
