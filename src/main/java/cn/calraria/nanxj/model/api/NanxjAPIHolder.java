/*
 * Process-wide holder for one NanxjAPI. One of the createApi overloads must run first, because
 * getApi throws until the instance is set. Each createApi call replaces the instance, so later
 * getApi calls return the most recently built one. Access is not synchronized.
 */
package cn.calraria.nanxj.model.api;

import android.content.Context;

/**
 * 通过 NanxjAPIHolder.getApi() 获取api对象，其余均不可
 */
public class NanxjAPIHolder {

    private static NanxjAPI instance;


    public static NanxjAPI getApi() {
        if (instance == null) {
            throw new RuntimeException("请先配置默认 API 的实现，然后再调用");
        }

        return instance;
    }

    public static void createApi(Context context) {
        instance = ServiceGenerator.createService(context.getApplicationContext(), NanxjAPI.class);
    }

    /**
     * Passes the token to ServiceGenerator for the new instance. The mockFail overload also passes
     * its flag along.
     */
    public static void createApi(Context context, AccessToken token) {
        instance = ServiceGenerator.createService(context.getApplicationContext(), NanxjAPI.class, token);
    }

    public static void createApi(Context context, AccessToken token, boolean mockFail) {
        instance = ServiceGenerator.createService(context.getApplicationContext(), NanxjAPI.class, token, mockFail);
    }


}
