/*
 * Sends the new-password request and turns its outcome into calls on the attached view.
 * newPassword shows progress, enqueues the Retrofit call and keeps it in callResetPasswd so that
 * cancelSubmit can abort it. A successful HTTP response is checked again: a maintenance
 * replacement or a 404 opens the maintenance screen, a non-null body code is logged and shown as
 * an error, and only a null code counts as success. Callbacks do nothing once the view has
 * detached.
 */
package cn.calraria.nanxj.component.resetpass;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.api.ResetPassword;
import cn.calraria.nanxj.util.NetUtils;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResetPasswordPresenter extends MvpBasePresenter<ResetPasswordView> {

    private static final Logger logger = LoggerFactory.getLogger(ResetPasswordPresenter.class);
    /**
     * Holds only the latest request; a second newPassword replaces it, so cancelSubmit reaches
     * only the newest.
     */
    private Call<BaseResultUpgrade<Void>> callResetPasswd;

    private Context context;

    private NanxjAPI api = NanxjAPIHolder.getApi();

    public ResetPasswordPresenter(Context context) {
        // Only the application context is kept, so the presenter holds no activity.
        this.context = context.getApplicationContext();
    }

    public void cancelSubmit() {
        if (callResetPasswd != null && !callResetPasswd.isCanceled()) {
            callResetPasswd.cancel();
        }
    }

    public void newPassword(ResetPassword resetPassword) {
        // getView() is used without an attachment check here, so newPassword must only be called
        // while the view is attached.
        getView().setInProgress();
        callResetPasswd = api.resetPasswd(resetPassword);
        callResetPasswd.enqueue(
                new Callback<BaseResultUpgrade<Void>>() {
                    @Override
                    public void onResponse(Response<BaseResultUpgrade<Void>> response) {
                        if (isViewAttached()) {
                            if (response.isSuccess()) {
                                if (NetUtils.isResponseReplace(response)) {
                                    IntentStarter.showMaintain(context);
                                } else {
                                    // The server can report failure inside a 2xx body by setting a
                                    // code: a body with a code goes to setError, and a body whose
                                    // code is null goes to setSuccess.
                                    if (response.body().getCode() != null) {
                                        logger.error("错误信息：{}", response.body());
                                        getView().setError(response.body().throwable());
                                    } else {
                                        getView().setSuccess();
                                    }
                                }
                            } else if (response.code() == 404) {
                                IntentStarter.showMaintain(context);
                            } else {
                                getView().setError(ErrorUtils.parseThrowable(response));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Retrofit delivers a cancelled call to onFailure too, so the isCanceled
                        // check keeps a user-cancelled submit from showing an error.
                        if (isViewAttached() && !callResetPasswd.isCanceled()) {
                            // An unresolvable host is shown as the generic connection message
                            // instead of the raw exception text.
                            if (t instanceof UnknownHostException) {
                                getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                            } else {
                                getView().setError(t);
                            }
                        }
                    }
                }
        );
    }
}
