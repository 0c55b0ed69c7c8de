/*
 * Sends, as soon as it is built, a GET to the speak cancel endpoint with the room and user ids as
 * its query; a reply with code 0 gives the callback the reply as text.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * Takes back a user's raised hand or invite.
 */
public class CancelRequest extends CCBaseRequest {
    public CancelRequest(String roomId, String userId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/cancel", params, this);
    }
}
