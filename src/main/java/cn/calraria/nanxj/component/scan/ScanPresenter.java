/*
 * Checks an express waybill number for ScanView. A number still held in the local
 * ExpressDBOperation cache is reported at once; any other number is sent through the NanxjAPI
 * check call. The pending Call is kept in call so cancelCheck can abort it. Results that reach the
 * view are shown through setError, including that the waybill was already uploaded or was not
 * found. A 404 or an unparsable reply opens the maintenance screen instead. Callbacks do nothing
 * once the view is detached.
 */
package cn.calraria.nanxj.component.scan;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.db.ExpressDBOperation;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.ExpressCheckResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;

import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScanPresenter extends MvpBasePresenter<ScanView> {
    private static final Logger logger = LoggerFactory.getLogger(ScanPresenter.class);

    private NanxjAPI api;
    /**
     * Only the latest request is kept; doCheck replaces it each time it sends one.
     */
    private Call<BaseResultUpgrade<ExpressCheckResponse>> call;
    private Context context;
    private ExpressDBOperation dbOperation;

    public ScanPresenter(Context context) {
        this.api = NanxjAPIHolder.getApi();
        // The application context is kept so the presenter does not hold on to the activity.
        this.context = context.getApplicationContext();
        this.dbOperation = new ExpressDBOperation(this.context);
    }

    public void cancelCheck() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public void doCheck(final String expressNumber) {
        // Progress is shown before either branch, and each path that reaches the view afterwards
        // ends in setError, which replaces the loading dialog.
        getView().setInProgress();
        // A cached number has not been uploaded yet, so the user is told to upload it instead of
        // querying the server.
        if (dbOperation.chkExpresNumber(expressNumber)) {
            getView().setError(new Throwable("该快递面单" + expressNumber + "还在缓存中，请上传"));
        } else {
            call = api.check(expressNumber);
            call.enqueue(new Callback<BaseResultUpgrade<ExpressCheckResponse>>() {
                @Override
                public void onResponse(Response<BaseResultUpgrade<ExpressCheckResponse>> response) {
                    if (isViewAttached()) {
                        // A 404 opens the maintenance screen without calling the view.
                        if (response.code() == 404) {
                            // 服务器发生故障，转入维护界面
                            IntentStarter.showMaintain(context);
                            return;
                        }
                        // Another failed status shows the error body. A non-null code in the body
                        // marks a server-side error, and its throwable is shown as is.
                        if (!response.isSuccess()) {
                            // ErrorUtils turns the failed response into a throwable for display.
                            getView().setError(ErrorUtils.parseThrowable(response));
                        } else if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {
                            ExpressCheckResponse expressCheckResponse = response.body().getData();
                            // A successful check still ends in setError. The flag only chooses
                            // between the "already uploaded" and "not found" messages.
                            if (expressCheckResponse.isHasExpress()) {
                                getView().setError(new Throwable("该快递面单" + expressNumber + "已经上传"));
                            } else {
                                getView().setError(new Throwable("未找到该快递面单" + expressNumber));
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (isViewAttached()) {
                        if (t instanceof MalformedJsonException) {
                            // 返回内容无法解析，转入维护界面
                            IntentStarter.showMaintain(context);
                            return;
                        }
                        // cancel属于用户操作取消，忽略
                        if (!call.isCanceled()) {
                            // An unknown host is shown as the generic network error text; other
                            // failures show their own message.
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
}
