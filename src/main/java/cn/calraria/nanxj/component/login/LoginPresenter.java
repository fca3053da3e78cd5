/*
 * Runs the login request and a one-shot location lookup for LoginView. doLogin shows progress,
 * then sends a LoginRequest asynchronously through the shared API client. A body with a non-null
 * code becomes an error, and a body without one goes to setData and then setSuccess. HTTP 404 or
 * malformed JSON opens the maintenance screen; other failures become errors unless the call was
 * cancelled. The latest call is kept so cancelLogin can stop it, and every callback checks
 * isViewAttached before touching the view.
 */
package cn.calraria.nanxj.component.login;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.component.IntentStarter;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.ErrorUtils;
import cn.calraria.nanxj.model.api.Location;
import cn.calraria.nanxj.model.api.LoginRequest;
import cn.calraria.nanxj.model.api.LoginResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.stream.MalformedJsonException;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginPresenter extends MvpBasePresenter<LoginView> {

    private static final Logger logger = LoggerFactory.getLogger(LoginPresenter.class);
    private NanxjAPI api = NanxjAPIHolder.getApi();
    /**
     * Holds only the most recent login call; cancelLogin and onFailure both read it.
     */
    private Call<BaseResultUpgrade<LoginResponse>> call;
    private Context context;

    public LoginPresenter(Context context) {
        // Keeps the application context rather than the activity, so the presenter does not hold
        // on to the screen that created it.
        this.context = context.getApplicationContext();
    }

    public void doLogin(String phoneNumber, String passwordHash, Map<String, String> map) {
        // Progress is shown before the request is enqueued, so the cancel listener on the progress
        // dialog exists for the whole request.
        getView().setInProgress();
        call = api.login(new LoginRequest(phoneNumber, passwordHash, map));
        call.enqueue(new Callback<BaseResultUpgrade<LoginResponse>>() {
            @Override
            public void onResponse(Response<BaseResultUpgrade<LoginResponse>> response) {
                if (isViewAttached()) {
                    if (response.isSuccess()) {
                        // A non-null code in a successful HTTP response marks a server-side
                        // failure, reported with the body's own throwable.
                        if (response.body().getCode() != null) {
                            logger.error("错误信息：{}", response.body().throwable());
                            getView().setError(response.body().throwable());
                        } else {
                            getView().setData(response.body().getData()).setSuccess();
                        }
                    } else {
                        // A 404 sends the user to the maintenance screen instead of showing an
                        // error dialog.
                        if (response.code() == 404) {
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
                    // A body that could not be parsed as JSON is handled the same way as the 404
                    // case.
                    if (t instanceof MalformedJsonException) {
                        IntentStarter.showMaintain(context);
                    } else {
                        // A cancelled call also ends up here; checking isCanceled stops
                        // cancelLogin from producing an error dialog.
                        if (!call.isCanceled()) {
                            if (t instanceof UnknownHostException) {
                                // An unknown host gets the localized connection-error message
                                // instead of the raw exception text.
                                getView().setError(new Throwable(context.getString(R.string
                                                                                           .msg_net_connect_error)));
                            } else {
                                getView().setError(t);
                            }
                        }
                    }
                }

            }
        });

    }

    public void cancelLogin() {
        // call is null before the first doLogin; a call that is already cancelled is left alone.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    public void doGetLocation() {
        BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                logger.debug("定位类型: {}", bdLocation.getLocType());
                logger.debug("经纬度 {}:{}，地址: {}，city: {}", bdLocation.getLongitude(), bdLocation
                        .getLatitude(), bdLocation.getAddrStr(), bdLocation.getCity());
                // Longitude and latitude are stored as strings, and street and street number are
                // joined with no separator.
                Location loc = new Location(Double.toString(bdLocation.getLongitude()), Double
                        .toString(bdLocation.getLatitude()), bdLocation.getProvince(), bdLocation
                        .getCity(), bdLocation.getDistrict(), bdLocation.getStreet() +
                        bdLocation.getStreetNumber(), bdLocation.getAddrStr());
                // The location can arrive after the view has detached; in that case it is dropped.
                if (isViewAttached()) {
                    getView().setGpsLocation(loc);
                }
            }
        });
    }


}
