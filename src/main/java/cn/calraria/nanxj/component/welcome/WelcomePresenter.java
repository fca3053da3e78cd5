/*
 * Decides where startup goes after the update check. With no stored access token it sends the view
 * to the guide path; otherwise it takes one location fix and then requests the member profile. A
 * successful profile reaches the view through showSuccess, and each error path ends in showGuide,
 * with setError called first on network failure. Each step checks isViewAttached, since both the
 * location fix and the HTTP call finish later.
 */
package cn.calraria.nanxj.component.welcome;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.api.BaseResultUpgrade;
import cn.calraria.nanxj.model.api.MemberProfileResponse;
import cn.calraria.nanxj.model.api.NanxjAPI;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nativelib.baidulocation.BaiduLocationClientManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Callback;
import retrofit2.Response;

public class WelcomePresenter extends MvpBasePresenter<WelcomeView> {
    private static final Logger logger = LoggerFactory.getLogger(WelcomePresenter.class);

    private NanxjAPI api = NanxjAPIHolder.getApi();
    /**
     * Context supplied by the fragment; used to read the token, request the location and resolve
     * error strings.
     */
    private Context context;


    public WelcomePresenter(Context context) {
        this.context = context;
    }


    
    public void doGetMemberProfile() {
        if (isViewAttached()) {
            String token = AccessTokenPref.read(context);
            // A null token and an empty token both count as logged out, so no location or network
            // work is started.
            if (token == null || token.equals("")) {
                getView().showGuide();
                return;
            }
            // The profile request starts only inside the location callback, so startup waits for a
            // fix; the location is only logged and is not sent with the request.
            BaiduLocationClientManager.getLocationOnce(context, new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    logger.debug("定位类型: {}", bdLocation.getLocType());
                    logger.debug("经纬度 {}:{}，地址: {}，city: {}", bdLocation.getLongitude(), bdLocation.getLatitude(), bdLocation.getAddrStr(), bdLocation.getCity());
                    api.getMemberProfile().enqueue(new Callback<BaseResultUpgrade<MemberProfileResponse>>() {

                        @Override
                        public void onResponse(Response<BaseResultUpgrade<MemberProfileResponse>> response) {
                            if (isViewAttached()) {
                                if (response.isSuccess()) {
                                    // A non-null code means the server rejected the call; this is
                                    // handled the same as having no token, and the user is sent to
                                    // the guide.
                                    if (response.body().getCode() != null) {
                                        logger.error("错误信息：{}", response.body().throwable());
                                        getView().showGuide();
                                    } else {
                                        getView().showSuccess(response.body().getData());
                                    }
                                } else {
                                    getView().showGuide();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            if (isViewAttached()) {
                                // An unknown host is replaced by the app's network-error message;
                                // any other throwable is shown as it is.
                                if (t instanceof UnknownHostException) {
                                    getView().setError(new Throwable(context.getString(R.string.msg_net_connect_error)));
                                } else {
                                    getView().setError(t);
                                }
                                // showGuide runs right after setError, so the activity finishes
                                // while the error dialog is being shown.
                                getView().showGuide();
                            }
                        }
                    });
                }
            });
        }

    }
}
