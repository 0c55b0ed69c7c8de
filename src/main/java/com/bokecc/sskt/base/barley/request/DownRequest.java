package com.bokecc.sskt.base.barley.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Takes a user off the mic.
 */
public class DownRequest extends CCBaseRequest implements RequestListener {
    public DownRequest(String roomId, String userId, String liveId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("liveid", liveId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/down", params, this);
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
    public String onParserBody(JSONObject body) {
        return body.toString();
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
