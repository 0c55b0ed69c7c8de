package com.bokecc.sskt.base.request;

import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

/**
 * Changes a room setting: the parameters name it and its value, the user and the room (live_roomid).
 */
public class RoomSettingRequest extends CCBaseRequest {
    public RoomSettingRequest(HashMap<String, Object> params, CCRequestCallback<Object> callback) {
        super(callback);
        onGet(NetConfig.BASE_URL + "/api/room/setting", params, this);
    }
}
