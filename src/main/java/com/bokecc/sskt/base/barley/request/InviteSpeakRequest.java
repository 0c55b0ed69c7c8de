/*
 * Sends, as soon as it is built, a GET to the speak invite endpoint with the room, user and
 * student ids as its query; the callback hears on the main thread.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The teacher invites a student to the mic.
 */
public class InviteSpeakRequest extends CCBaseRequest {
    public InviteSpeakRequest(String roomId, String userId, String studentId, CCRequestCallback<JSONObject> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("studentid", studentId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/invite", params, this);
    }

    /**
     * The callback gets the reply object itself rather than the base class's text of it.
     */
    @Override
    public JSONObject onParserBody(JSONObject body) {
        return body;
    }
}
