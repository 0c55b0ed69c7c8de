// Stand-in for the live-room SDK's room callback (the SDK is native and not served here).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
    void onKickOut(int reason, String roomId, String customReason);

    void onDisconnect(int errorCode, String roomId);

    void onReconnect(int errorCode, String roomId);

    void onTempBroken(int errorCode, String roomId);

    /** type 2001: streams added to the room, 2002: streams removed. */
    void onStreamUpdated(int type, ZegoStreamInfo[] streams, String roomId);

    void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomId);

    void onRecvCustomCommand(String userId, String userName, String content, String roomId);

    void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomId);

    void onNetworkQuality(String userId, int txQuality, int rxQuality);

    void onTokenWillExpired(String roomId, int leftTimeMs);
}
