/*
 * Sends, as soon as it is built, a GET to the speak down endpoint with the room, user and live ids
 * as its query; the callback gets the reply as text on code 0, else the code and msg.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * Takes a user off the mic.
 */
public class DownRequest extends CCBaseRequest {
    public DownRequest(String roomId, String userId, String liveId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("liveid", liveId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/down", params, this);
    }
}
