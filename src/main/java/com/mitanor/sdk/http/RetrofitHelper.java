/*
 * Holds one lazily built HttpApi. Every request passes through HttpInterceptor. Gson converts the
 * bodies and the RxJava call adapter lets API methods return Observables.
 */
package com.mitanor.sdk.http;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one HttpApi client. The backend address is the system property "mitanor.sdk.host",
 * HOST_NAME when it is not set.
 */
public class RetrofitHelper {

    private static RetrofitHelper instance;
    private final HttpApi server;

    private RetrofitHelper() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpInterceptor())
                .build();
        server = new Retrofit.Builder()
                .baseUrl(System.getProperty("mitanor.sdk.host", HttpConst.HOST_NAME))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(HttpApi.class);
    }

    /**
     * Synchronized so that concurrent first calls build only one Retrofit client.
     */
    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    public HttpApi getServer() {
        return server;
    }
}
