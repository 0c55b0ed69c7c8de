package com.bokecc.sskt.base.common.network;


import java.util.HashMap;

import org.json.JSONObject;

/**
 * The reward history of a live: per user, the flowers and cups given ("total_flower", "total_cup").
 */
public class CCRewardRequest extends CCBaseRequest {
    public CCRewardRequest(String roomId, String liveId, CCRequestCallback<JSONObject> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomid", roomId);
        params.put("liveid", liveId);
        onGet(NetConfig.BASE_URL + "/api/room/reward/history", params, this);
    }

    @Override
    public JSONObject onParserBody(JSONObject body) {
        return body;
    }
}
