/*
 * Sends a GET asking the server for the outcome of a user's request to assist or to speak in a
 * room. The request is issued from the constructor itself. Results come back through the
 * RequestListener methods: onParserBody returns the JSON body as a string, and onRequestSuccess
 * passes that on to the callback.
 */
package com.bokecc.sskt.base.common.network.result;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 申请辅导老师，需要申请发言 结果
 *
 */
public class AssistOrSpeakResultRequest extends CCBaseRequest implements RequestListener {
    /**
     * A type of 4 selects the assist endpoint; any other value selects the speak endpoint.
     */
    public AssistOrSpeakResultRequest(int type, String roomId, String liveId, String userId, String streamId,String published,
                                      CCRequestCallback callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("streamid", streamId);
        // liveId must not be null; when it is empty, the liveid parameter is left out.
        if (!liveId.isEmpty()) {
            params.put("liveid", liveId);
        }
        params.put("published", published);
        // Adds the current time in milliseconds, as a string, to every request.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        String url = type == 4 ? NetConfig.BASE_URL + "/api/user/assist/result":
                NetConfig.BASE_URL + "/api/user/speak/result";
        onGet(url, params, this);
    }

    @Override
    public void onRequestSuccess(Object res) {
        callback.onSuccess(res);
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    /**
     * Cancellation is not reported to the callback.
     */
    @Override
    public void onRequestCancel() {

    }

    @Override
    public String onParserBody(JSONObject body) {
        return body.toString();
    }

    /**
     * Returns false for every code and does no handling of its own.
     */
    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
