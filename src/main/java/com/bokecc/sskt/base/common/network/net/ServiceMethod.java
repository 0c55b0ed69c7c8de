package com.bokecc.sskt.base.common.network.net;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * What an EasyCall sends and through which client: a GET of the url with the params as its query.
 */
class ServiceMethod {
    final OkHttpClient httpClient;
    private final String url;
    private final Map<String, String> params;

    ServiceMethod(OkHttpClient httpClient, String url, Map<String, String> params) {
        this.httpClient = httpClient;
        this.url = url;
        this.params = params;
    }

    Request toRequest() {
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).build();
    }
}
