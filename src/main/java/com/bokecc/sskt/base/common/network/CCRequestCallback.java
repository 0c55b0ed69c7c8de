package com.bokecc.sskt.base.common.network;

/**
 * Hears, on the main thread, how a classroom request ended.
 */
public interface CCRequestCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String msg);
}
