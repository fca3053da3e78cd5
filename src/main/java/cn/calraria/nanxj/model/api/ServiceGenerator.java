/*
 * Each call builds a fresh OkHttp client and Retrofit instance, so services made with different
 * tokens never share headers. The shorter overloads pass a null token and mockFail false down to
 * the full one.
 */
package cn.calraria.nanxj.model.api;

import android.content.Context;

import cn.calraria.nanxj.R;
import cn.calraria.nanxj.mock.HttpFakeInterceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.GsonConverterFactory;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit implementation of an API interface against the backend named by the
 * api_base_url setting, with the member's token on every request.
 */
public class ServiceGenerator {

    public static <S> S createService(Context context, Class<S> serviceClass) {
        return createService(context, serviceClass, null);
    }

    public static <S> S createService(Context context, Class<S> serviceClass, AccessToken token) {
        return createService(context, serviceClass, token, false);
    }

    /**
     * mockFail hands the requests through HttpFakeInterceptor as well.
     */
    public static <S> S createService(Context context, Class<S> serviceClass, final AccessToken token,
                                      boolean mockFail) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // With a null token no interceptor is added, and requests go out without an Authorization
        // header.
        if (token != null) {
            client.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any Authorization header already set, and getJwsToken is
                    // read on every request, not once.
                    Request request = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + token.getJwsToken()).build();
                    return chain.proceed(request);
                }
            });
        }
        // Added after the token interceptor, so OkHttp runs it second and it sees requests that
        // already carry the header.
        if (mockFail) {
            client.addInterceptor(new HttpFakeInterceptor(context, true, 0));
        }
        // Gson turns request and answer bodies to and from the model classes by field name.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client.build())
                .build();
        return retrofit.create(serviceClass);
    }
}
