/*
 * Sends, as soon as it is built, a GET to the speak handsup endpoint with the room and user ids as
 * its query; the callback gets the reply as text on code 0, else the code and msg.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * A student raises a hand to go up to the mic.
 */
public class HandsUpRequest extends CCBaseRequest {
    public HandsUpRequest(String roomId, String userId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/handsup", params, this);
    }
}
