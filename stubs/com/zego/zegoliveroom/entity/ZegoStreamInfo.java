// Stand-in for the live-room SDK's stream description (the SDK is native and not served here).
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {
    public String streamID;
    public String userID;
}
