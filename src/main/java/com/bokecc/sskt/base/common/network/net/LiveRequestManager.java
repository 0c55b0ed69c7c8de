package com.bokecc.sskt.base.common.network.net;

import com.bokecc.sskt.base.common.network.NetConfig;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;

import java.util.Collections;

/**
 * The live's requests, sent at once through the shared client; each returns its call. The
 * callback hears the reply on OkHttp's thread.
 */
public class LiveRequestManager {
    /** Whether the room's class has started ("start") and its live id ("liveid"). */
    public EasyCall requestLiveInfo(String roomId, EasyCallback callback) {
        return send("/api/live/info", "roomid", roomId, callback);
    }

    public EasyCall requestLiveAction(String liveId, EasyCallback callback) {
        return send("/api/live/action", "liveid", liveId, callback);
    }

    public EasyCall requestLiveUpdate(String liveId, EasyCallback callback) {
        return send("/api/live/update", "liveid", liveId, callback);
    }

    public EasyCall requestLiveRelease(String liveId, EasyCallback callback) {
        return send("/api/live/release", "liveid", liveId, callback);
    }

    private EasyCall send(String path, String key, String value, EasyCallback callback) {
        EasyCall call = new EasyCallImpl(new ServiceMethod(OKHttpUtil.getHttpClient(), NetConfig.BASE_URL + path,
                Collections.singletonMap(key, value)));
        call.enqueue(callback);
        return call;
    }
}
