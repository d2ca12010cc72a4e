package com.jalnotor.street3d.network;

import com.infrastructure.util.LogUtil;
import com.jalnotor.street3d.AppConfig;
import com.jalnotor.street3d.base.MyBaseApplication;
import com.jalnotor.street3d.util.DateUtil;
import com.jalnotor.street3d.util.SignUtils;
import com.jalnotor.street3d.util.SpUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 拦截器管理类
 */
public class HttpInterceptors {

    /**
     * 请求头拦截器
     */
    public static Interceptor createHeaderInterceptor() {

        return new Interceptor() {

            // 正在进行中的请求地址，重复请求会被取消；OkHttp 的多个线程共用它，所以用并发 Map
            private Map<String, Long> inFlight = new ConcurrentHashMap<>();

            @Override
            public Response intercept(Chain chain) throws IOException {
                String requestUrl = chain.request().url().toString();
                Long time = System.currentTimeMillis();
                try {
                    // A second request for a URL that is still running is cancelled and fails with
                    // IOException("cancel") before any headers are added. putIfAbsent checks and
                    // registers in one step, so of two requests at once only one passes. The
                    // cancelled one registered nothing, so it drops its time for the finally below.
                    if (inFlight.putIfAbsent(requestUrl, time) != null) {
                        time = null;
                        chain.call().cancel();
                        throw new IOException("cancel");
                    }
                    Request.Builder builder = chain.request().newBuilder();
                    builder.addHeader("Content-Type", "application/json;charSet=UTF-8");
                    String timeStamp = String.valueOf(DateUtil.getTimestamp());
                    String sign = SignUtils.sign(timeStamp + AppConfig.appKey);
                    String token = SpUtil.getString(MyBaseApplication.getInstance(), "KEY_MEMBER_TOKEN");
                    if (AppConfig.enabled) {
                        builder.addHeader("time", timeStamp);
                        builder.addHeader("secret", sign);
                    }
                    if (token != null && !token.equals("")) {
                        builder.addHeader("Authorization", token);
                    }
                    // tenantId is taken from AppConfig.cacheVersion. The login body sends the same
                    // value.
                    builder.addHeader("tenantId", AppConfig.cacheVersion + "");
                    builder.addHeader("appCode", AppConfig.appName + "");
                    // This must match the version that LoginPresenter puts into the login bodies.
                    builder.addHeader("appVersion", "1.2.5");
                    builder.addHeader("appPackage", "com.jalnotor.street3d");
                    return chain.proceed(builder.build());
                } catch (IOException error) {
                    throw error;

                } finally {
                    // Only the call that registered the URL removes it; a cancelled duplicate has
                    // no time, so the original request's entry stays in place.
                    if (time != null) {
                        inFlight.remove(requestUrl, time);
                    }

                }
            }
        };
    }

    /**
     * 日志拦截器
     */
    public static final String LOG_TAG = "------";

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtil.d(LOG_TAG, "log:" + message);
            }
        });
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        return logging;
    }
}
