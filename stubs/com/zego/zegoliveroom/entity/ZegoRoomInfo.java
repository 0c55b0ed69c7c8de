// Stand-in for the live-room SDK's room description (the SDK is native and not served here); never sent.
package com.zego.zegoliveroom.entity;

public class ZegoRoomInfo {
}
