package com.bokecc.sskt.base.barley.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A student accepts the teacher's invite to the mic.
 */
public class AcceptInviteRequest extends CCBaseRequest implements RequestListener {
    public AcceptInviteRequest(String roomId, String userId, CCRequestCallback<JSONObject> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/accept", params, this);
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
    public JSONObject onParserBody(JSONObject body) {
        return body;
    }

    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
