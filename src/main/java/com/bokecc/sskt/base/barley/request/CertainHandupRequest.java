package com.bokecc.sskt.base.barley.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The teacher lets a student whose hand is raised go up to the mic.
 */
public class CertainHandupRequest extends CCBaseRequest implements RequestListener {
    public CertainHandupRequest(String roomId, String userId, String studentId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("studentid", studentId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/certain", params, this);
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
