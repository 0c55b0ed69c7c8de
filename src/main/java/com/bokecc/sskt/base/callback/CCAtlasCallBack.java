package com.bokecc.sskt.base.callback;

/**
 * Hears how a classroom client call ended: its result, or an error code and message.
 */
public interface CCAtlasCallBack<T> {
    void onSuccess(T result);

    void onFailure(int errCode, String errMsg);
}
