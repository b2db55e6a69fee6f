/*
 * Holds one process-wide Retrofit whose OkHttpClient passes every request through an
 * AuthInterceptor, so ApiService proxies obtained here send authentication, unlike
 * RegionApiService. getInstance builds it on first use from the given Context and ignores any
 * Context passed later. clearInstance wipes the interceptor's auth info and drops the instance, so
 * the next call builds a fresh client.
 */
package com.calsafen.app.api;

import android.content.Context;

import com.calsafen.app.config.Config;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit客户端配置
 * 使用认证拦截器，自动处理认证信息注入
 */
public class RetrofitClient {

    private static RetrofitClient instance;
    private final Retrofit retrofit;
    private final OkHttpClient okHttpClient;
    private final AuthInterceptor authInterceptor;

    /**
     * 私有构造函数
     */
    private RetrofitClient(Context context) {
        // 创建认证拦截器
        this.authInterceptor = new AuthInterceptor(context);
        
        // 创建HTTP客户端，注入认证拦截器
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // addInterceptor registers an application interceptor, which OkHttp runs once per call
        // before any redirects or retries.
        httpClientBuilder.addInterceptor(authInterceptor);
        
        this.okHttpClient = httpClientBuilder.build();

        // 创建 Retrofit 实例
        this.retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl(Config.getApiBaseUrl())
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * 获取单例实例
     */
    public static synchronized RetrofitClient getInstance(Context context) {
        if (instance == null) {
            instance = new RetrofitClient(context);
        }
        return instance;
    }

    /**
     * 获取Retrofit实例
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 获取OkHttpClient实例
     */
    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 获取认证拦截器
     */
    public AuthInterceptor getAuthInterceptor() {
        return authInterceptor;
    }

    /**
     * 获取 ApiService 实例
     */
    public static ApiService getApiService(Context context) {
        // Each call creates a new proxy, but all proxies share the same Retrofit and authenticated
        // client.
        return getInstance(context).getRetrofit().create(ApiService.class);
    }

    /**
     * 清除实例
     */
    public static void clearInstance() {
        // 清除认证信息
        if (instance != null && instance.authInterceptor != null) {
            // Clearing happens before the reference is dropped because clients and proxies already
            // handed out keep using this same interceptor.
            instance.authInterceptor.clearAuthInfo();
        }
        instance = null;
    }
}
