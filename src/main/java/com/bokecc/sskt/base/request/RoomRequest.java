package com.bokecc.sskt.base.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * Asks for the room that a token joins in an area; reconnect "1" asks again for a room already joined.
 * The result is the whole reply as text.
 */
public class RoomRequest extends CCBaseRequest {
    public RoomRequest(String areaCode, String token, String reconnect, CCRequestCallback<String> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("areacode", areaCode);
        params.put("token", token);
        params.put("reconnect", reconnect);
        onGet(NetConfig.BASE_URL + "/api/room/join", params, this);
    }
}
