package com.bokecc.sskt.base.common.network.net;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * One request, run once by enqueue or execute; clone gives a fresh one.
 */
public interface EasyCall extends Cloneable {
    void cancel();

    EasyCall clone();

    void enqueue(EasyCallback callback);

    Response execute() throws IOException;

    boolean isCanceled();

    boolean isExecuted();

    Request request();
}
