// Stand-in for the live-room SDK's live event callback (the SDK is native and not served here).
package com.zego.zegoliveroom.callback;

import java.util.HashMap;

public interface IZegoLiveEventCallback {
    void onLiveEvent(int event, HashMap<String, String> info);
}
