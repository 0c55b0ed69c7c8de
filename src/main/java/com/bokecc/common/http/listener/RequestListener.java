package com.bokecc.common.http.listener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a request hears of its reply: onParserBody gets the whole reply, then onRequestSuccess gets
 * its result, or onHandleCode may take a failure before onRequestFailed.
 */
public interface RequestListener {
    void onRequestSuccess(Object result);

    void onRequestFailed(int code, String message);

    void onRequestCancel();

    Object onParserBody(JSONObject body) throws JSONException;

    boolean onHandleCode(int code, String message, Object result);
}
