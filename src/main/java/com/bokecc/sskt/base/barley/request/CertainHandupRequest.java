/*
 * Sends, as soon as it is built, a GET to the speak certain endpoint with the room, user and
 * student ids as separate query keys; the callback gets the reply as text on code 0, else the code
 * and msg.
 */
package com.bokecc.sskt.base.barley.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * The teacher lets a student whose hand is raised go up to the mic.
 */
public class CertainHandupRequest extends CCBaseRequest {
    public CertainHandupRequest(String roomId, String userId, String studentId, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("userid", userId);
        params.put("studentid", studentId);
        onGet(NetConfig.BASE_URL + "/api/room/speak/certain", params, this);
    }
}
