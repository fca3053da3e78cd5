package cn.calraria.nanxj;

import android.app.Application;

import cn.calraria.nanxj.model.AccessTokenPref;
import cn.calraria.nanxj.model.AppPref;
import cn.calraria.nanxj.model.api.AccessToken;
import cn.calraria.nanxj.model.api.NanxjAPIHolder;
import cn.calraria.nanxj.model.idcardapi.IdCardCloundApi;

/**
 * Prepares what every screen reads before the first one opens: the version keys, the API with
 * the stored token, and the ID-card cloud's address.
 */
public class NanxjApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPref.save(this);
        String token = AccessTokenPref.read(this);
        if (token.isEmpty()) {
            NanxjAPIHolder.createApi(this);
        } else {
            NanxjAPIHolder.createApi(this, new AccessToken(token, ""));
        }
        IdCardCloundApi.setBaseUrl(getString(R.string.idcard_cloud_base_url));
    }
}
