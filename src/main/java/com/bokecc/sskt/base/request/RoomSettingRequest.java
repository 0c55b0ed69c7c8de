package com.bokecc.sskt.base.request;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Changes a room setting: the parameters name it and its value, the user and the room (live_roomid).
 */
public class RoomSettingRequest extends CCBaseRequest implements RequestListener {
    public RoomSettingRequest(HashMap<String, Object> params, CCRequestCallback<Object> callback) {
        super(callback);
        onGet(NetConfig.BASE_URL + "/api/room/setting", params, this);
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
