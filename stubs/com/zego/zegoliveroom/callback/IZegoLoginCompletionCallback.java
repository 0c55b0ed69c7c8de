// Stand-in for the live-room SDK's login completion callback (the SDK is native and not served here).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoLoginCompletionCallback {
    /** errorCode 0 is success; streams are those already published in the room (never null). */
    void onLoginCompletion(int errorCode, ZegoStreamInfo[] streams);
}
