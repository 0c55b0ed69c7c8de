/*
 * Sends, as soon as it is built, a GET to the speak accept endpoint with the room and user ids as
 * its query; the callback hears on the main thread.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A student accepts the teacher's invite to the mic.
 */
public class AcceptInviteRequest extends CCBaseRequest {
    public AcceptInviteRequest(String roomId, String userId, CCRequestCallback<JSONObject> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/accept", params, this);
    }

    /**
     * The callback gets the reply object, not the base class's text of it.
     */
    @Override
    public JSONObject onParserBody(JSONObject body) {
        return body;
    }
}
