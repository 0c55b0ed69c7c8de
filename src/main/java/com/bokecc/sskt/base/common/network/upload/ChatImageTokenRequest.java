/*
 * Fetches upload credentials for a chat image in a room with a GET issued from the constructor.
 * The JSON reply is parsed into a PicToken, and the callback receives it through onRequestSuccess.
 * Failures go to onFailure with the code and message unchanged.
 */
package com.bokecc.sskt.base.common.network.upload;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.bean.PicToken;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class ChatImageTokenRequest extends CCBaseRequest implements RequestListener {

    public ChatImageTokenRequest(String userId, String roomId,
                                 CCRequestCallback<PicToken> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("userid", userId);
        params.put("roomid", roomId);
        // The type is always "chatimg" for this request.
        params.put("type", "chatimg");
        onGet(NetConfig.BASE_URL + "/api/oss/token", params, this);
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

    /**
     * Each field is read with optString, so a missing key yields an empty string instead of an
     * exception. For example, a reply without "host" gives a token whose host is "". A null body
     * yields null, and no token is built.
     */
    @Override
    public Object onParserBody(JSONObject body) {
        if (body != null) {
            String accessId = body.optString("accessid");
            String callback = body.optString("callback");
            String dir = body.optString("dir");
            String expire = body.optString("expire");
            String host = body.optString("host");
            String policy = body.optString("policy");
            String signature = body.optString("signature");

            PicToken token = new PicToken();
            token.setAccessid(accessId);
            token.setCallback(callback);
            token.setDir(dir);
            token.setExpire(expire);
            token.setHost(host);
            token.setPolicy(policy);
            token.setSignature(signature);
            // responseCode is inherited from CCBaseRequest; it is set to 0 only when a body has
            // been parsed.
            responseCode = 0;
            return token;
        } else {
            return null;
        }
    }

    /**
     * Returns false for every code and does no handling of its own.
     */
    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
