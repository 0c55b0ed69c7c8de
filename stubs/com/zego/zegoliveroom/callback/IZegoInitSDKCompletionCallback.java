// Stand-in for the live-room SDK's init completion callback (the SDK is native and not served here).
package com.zego.zegoliveroom.callback;

public interface IZegoInitSDKCompletionCallback {
    /** errorCode 0 is success. */
    void onInitSDK(int errorCode);
}
