/*
 * An OkHttp interceptor that holds a failure flag, a pause length of sleepTime and a request
 * counter, while intercept hands every request straight to the chain. The one-argument constructor
 * sets the flag on, sleepTime to 2000 and the counter to 1.
 */
package cn.calraria.nanxj.mock;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpFakeInterceptor implements Interceptor {
    private static final Logger logger = LoggerFactory.getLogger(HttpFakeInterceptor.class);

    /**
     * 是否自动回复失败
     */
    private boolean mockFail;

    /**
     * 停顿的时间
     */
    int sleepTime;

    private Context context;
    // 计数
    private AtomicInteger requestCount;

    public HttpFakeInterceptor(Context context) {
        this.context = context;
        requestCount = new AtomicInteger(1);
        mockFail = true;
        sleepTime = 2000;
    }


    /**
     * Takes the failure flag and pause from the caller. Unlike the one-argument constructor, it
     * starts the counter at 0 rather than 1.
     */
    public HttpFakeInterceptor(Context context, boolean mockFail, int sleepTime) {
        this.context = context;
        this.mockFail = mockFail;
        this.sleepTime = sleepTime;
        requestCount = new AtomicInteger(0);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
