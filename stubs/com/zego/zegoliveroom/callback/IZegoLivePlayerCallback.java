// Stand-in for the live-room SDK's player callback (the SDK is native and not served here).
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;

public interface IZegoLivePlayerCallback {
    /** stateCode 0: the stream plays. */
    void onPlayStateUpdate(int stateCode, String streamId);

    void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality quality);

    void onInviteJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId);

    void onVideoSizeChangedTo(String streamId, int width, int height);

    void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId);
}
