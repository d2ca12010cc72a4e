package com.jalnotor.street3d.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttpManager {

    private String TAG = "OkHttpRequest";
    private OkHttpClient client;

    private static OkHttpManager instance;

    private OkHttpManager() {
    }

    public static OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * Built on first use and reused afterwards. It has only the logging interceptor, so requests
     * made through get carry no token or signature headers.
     */
    private OkHttpClient buildClient() {
        if (client != null) {
            return client;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(HttpInterceptors.createLoggingInterceptor())
                .build();
        return client;
    }

    /**
     * OkHttp runs the callback on its own worker thread, not the main thread.
     */
    public void get(String url, Callback callback) {
        Request request = new Request.Builder().get().url(url).build();
        buildClient().newCall(request)
                .enqueue(callback);
    }
}
