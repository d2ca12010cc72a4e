/*
 * Holds the one Retrofit instance that every presenter uses to create API services. It is built
 * once with Gson conversion, RxJava call adapters and an OkHttpClient carrying the logging and
 * header interceptors. getInstance builds it lazily under a class lock; create and getRetrofit
 * only read the final field.
 */
package com.jalnotor.street3d.network;

import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalnotor.street3d.AppConfig;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 管理类
 */
public class RetrofitManager {

    private final Retrofit retrofit;
    private static RetrofitManager instance;

    /**
     * 私有构造函数
     */
    private RetrofitManager() {
        // serializeNulls writes unset fields as JSON null rather than dropping them, and dates are
        // written and parsed in the given pattern.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();
        retrofit = new Retrofit.Builder()
                .baseUrl(AppConfig.apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(buildClient())
                .build();
    }

    /**
     * 双重校验锁单例实现
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    /**
     * 构建 OkHttpClient，并添加拦截器与超时设置
     */
    private OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(HttpInterceptors.createLoggingInterceptor())
                .addNetworkInterceptor(HttpInterceptors.createHeaderInterceptor())
                .build();
    }

    /**
     * 通过 Retrofit 创建 API 服务
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 获取 Retrofit 实例
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }
}
