package com.bokecc.sskt.base.common.network;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.R;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpOptions;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpStatusListener;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the classroom requests. The server answers a JSON object whose "code" is 0 on success,
 * with "msg" telling why not; the subclass parses the whole object (by default the result is the
 * reply as text), and may set responseCode itself for a reply that carries no code. Results come
 * on the main thread, to the callback.
 */
public abstract class CCBaseRequest implements RequestListener {
    private static final int ERROR_CODE_RESPONSE_EXCEPTION = 1003;
    protected CCRequestCallback callback;
    protected int responseCode = -1;

    protected CCBaseRequest(CCRequestCallback callback) {
        this.callback = callback;
    }

    protected void onGet(String url, Map<String, Object> params, final RequestListener listener) {
        // OKHttpUtil sends GET for any method other than 2.
        OKHttpUtil.accessNetwork(Tools.getContext(), new OKHttpOptions(url, 1, 0, params),
                new OKHttpStatusListener() {
                    @Override
                    public void onSuccessed(String result) {
                        Object parsed;
                        String msg;
                        try {
                            JSONObject body = new JSONObject(result);
                            parsed = listener.onParserBody(body);
                            responseCode = body.optInt("code", responseCode);
                            msg = body.optString("msg");
                        } catch (JSONException e) {
                            listener.onRequestFailed(ERROR_CODE_RESPONSE_EXCEPTION,
                                    Tools.getString(R.string.cc_error_no_response));
                            return;
                        }
                        if (responseCode == 0) {
                            listener.onRequestSuccess(parsed);
                        } else if (!listener.onHandleCode(responseCode, msg, parsed)) {
                            listener.onRequestFailed(responseCode, msg);
                        }
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                        listener.onRequestFailed(code, errorMsg);
                    }
                });
    }

    @Override
    public void onRequestSuccess(Object res) {
        callback.onSuccess(res);
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserBody(JSONObject body) {
        return body.toString();
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
