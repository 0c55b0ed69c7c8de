package com.evdanix.ssx.lib_common.http;

import appconfig.AppConfig;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the app's Retrofit services, on the app server that the setting {@link AppConfig#getServerUrl()} names. */
public class ApiClient {

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(AppConfig.getInstance().getServerUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(service);
    }
}
