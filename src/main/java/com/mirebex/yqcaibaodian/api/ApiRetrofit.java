/*
 * Builds one lazily created Retrofit client with a shared set of OkHttp timeouts and exposes the
 * ApiService proxy made from it. The constructor is private, so getInstance().getApiService() is
 * the only way in; BasePresenter takes the service this way for every presenter.
 */
package com.mirebex.yqcaibaodian.api;

import com.mirebex.yqcaibaodian.app.ApiConstant;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the one Retrofit client. Relative paths in ApiService resolve against
 * ApiConstant.BASE_SERVER_URL; replies are parsed by Gson and returned as rx Observables, which do
 * no thread switching of their own.
 */
public class ApiRetrofit {

    /**
     * Applied to connect, read and write alike, so a stalled request fails after 15 seconds in any
     * one phase and the error reaches the subscriber's onError.
     */
    private static final long TIMEOUT_SEC = 15;

    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance, which
     * double-checked locking needs.
     */
    private static volatile ApiRetrofit sInstance;

    private final ApiService mApiService;

    private ApiRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SEC, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstant.BASE_SERVER_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // The proxy is created once here and reused for every request.
        mApiService = retrofit.create(ApiService.class);
    }

    public static ApiRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (ApiRetrofit.class) {
                // Checked again under the lock: two threads that both saw null outside it would
                // otherwise each build a client.
                if (sInstance == null) {
                    sInstance = new ApiRetrofit();
                }
            }
        }
        return sInstance;
    }

    public ApiService getApiService() {
        return mApiService;
    }
}
