package com.bokecc.sskt.base.common.network.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The reply of an EasyCall, whose body is read once by string().
 */
public class EasyResponse {
    private final Response response;
    private final ResponseBody body;

    public EasyResponse(Response response, ResponseBody body) {
        this.response = response;
        this.body = body;
    }

    /**
     * Reads and closes the body: its text, or null for a reply that is not 2xx or cannot be read.
     */
    public String string() {
        try (ResponseBody b = body) {
            return response.isSuccessful() ? b.string() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
