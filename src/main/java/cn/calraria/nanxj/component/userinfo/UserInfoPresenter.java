/*
 * Saves the member's new company through the API and, on success, reloads the member profile into
 * MemberInfo before telling the view it succeeded. changeCompany first puts the view into
 * progress, then enqueues the save. A clean reply leads to getMemberInfo, which asks for one
 * location fix, logs it, and then fetches the profile. In both requests, a body with a non-null
 * error code or any other HTTP failure is passed to setError, and an HTTP 404 opens the
 * maintenance screen. Every callback does nothing once the view has detached.
 */
package cn.calraria.nanxj.component.userinfo;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.MemberInfo;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.MemberProfile;
import cn.calraria.nanxj.model.api.MemberProfileResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.util.NetUtils;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoPresenter extends MvpBasePresenter<UserInfoView> {

    private static final Logger logger = LoggerFactory.getLogger(UserInfoPresenter.class);

    private NanxjAPI api;

    private Context context;
    /**
     * The last save call, kept so cancelSubmit can cancel it and onFailure can tell a cancellation
     * apart from a real failure.
     */
    private Call<BaseResultUpgrade<Void>> changeUserInfo;

    public UserInfoPresenter(Context context) {
        this.api = NanxjAPIHolder.getApi();
        // Keeps the application context, which is used for strings, the location client and the
        // maintenance screen after the activity may be gone.
        this.context = context.getApplicationContext();
    }

    /**
     * Does nothing when no save has been started or it is already cancelled.
     */
    public void cancelSubmit() {
        if (changeUserInfo != null && !changeUserInfo.isCanceled()) {
            changeUserInfo.cancel();
        }
    }

    public void changeCompany(MemberProfile memberProfile) {
        // The view shows its progress dialog before the request is enqueued.
        getView().setInProgress();
        changeUserInfo = api.saveMemberProfile(memberProfile);
        changeUserInfo.enqueue(new Callback<BaseResultUpgrade<Void>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<Void>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        // When NetUtils.isResponseReplace accepts the response, the maintenance
                        // screen is shown and no result is reported to the view.
                        if (NetUtils.isResponseReplace(response)) {
                            IntentStarter.showMaintain(context);
                        } else if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {
                            // The save itself does not update the view; success is reported only
                            // after the profile has been reloaded.
                            getMemberInfo();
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
                // Retrofit reports a cancelled call through onFailure, so this check keeps a
                // user-cancelled save from showing an error dialog.
                if (isViewAttached() && !changeUserInfo.isCanceled()) {
                    // An unresolved host is shown as the connection-error message instead of the
                    // raw exception text.
                    if (t instanceof UnknownHostException) {
                        getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                    } else {
                        getView().setError(t);
                    }
                }
            }
        });
    }

    /**
     * The location fix is only logged; the profile request starts inside the location callback, so
     * it runs only once a fix is delivered.
     */
    public void getMemberInfo() {
        BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                logger.debug("定位类型: {}", bdLocation.getLocType());
                logger.debug("经纬度 {}:{}，地址: {}，city: {}",
                        bdLocation.getLongitude(), bdLocation.getLatitude(),
                        bdLocation.getAddrStr(), bdLocation.getCity());
                NanxjAPIHolder.getApi().getMemberProfile().enqueue(new Callback<BaseResultUpgrade<MemberProfileResponse>>() {
                    @Override
                    public void onResponse(Response<BaseResultUpgrade<MemberProfileResponse>> response) {
                        if (isViewAttached()) {
                            if (response.isSuccess()) {
                                if (response.body().getCode() != null) {
                                    logger.error("错误信息：{}", response.body());
                                    getView().setError(response.body().throwable());
                                } else {
                                    // Stores the profile before setSuccess, because the fragment
                                    // reads the new company name and id back from MemberInfo.
                                    MemberInfo.getInstance().saveMemberInfo(response.body().getData());
                                    getView().setSuccess();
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
                        if (isViewAttached()) {
                            // A response that cannot be parsed as JSON opens the maintenance
                            // screen instead of an error dialog.
                            if (t instanceof MalformedJsonException) {
                                IntentStarter.showMaintain(context);
                            } else if (t instanceof UnknownHostException) {
                                getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                            } else {
                                getView().setError(t);
                            }
                        }
                    }
                });
            }
        });
    }

}
