package com.bokecc.sskt.base.common.network.net;

/**
 * Hears how an enqueued EasyCall ended, on OkHttp's thread.
 */
public interface EasyCallback {
    void onResponse(EasyCall call, EasyResponse response);

    void onFailure(EasyCall call, Throwable t);
}
