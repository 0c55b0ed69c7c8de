package com.bokecc.common.stream;

import java.util.HashMap;
import java.util.List;

import bean.RemoteStream;
import bean.SoundLevel;
import bean.StreamQuality;

/**
 * What a live manager reports to the room client that created it. Calls may come on the
 * engine's or SDK's own threads.
 */
public interface CCStreamCallback {
    void onInitSuccess();

    void onInitFailure(int code);

    void onJoinChannelSuccess();

    void onJoinFailure(int code);

    void onRemoteStreamSuccess(String streamId);

    void onRemoteStreamFailure(String streamId, int code, String msg);

    void onPublishSuccess(String streamId);

    void onPublishFailure(String streamId, int code, String msg);

    void onDisconnect();

    void onReconnect();

    void onTryToConnection();

    void onUserJoined(RemoteStream remoteStream);

    void onUserOffline(RemoteStream remoteStream, boolean isOwnStream);

    void onPlayQuality(String streamId, StreamQuality quality);

    void onPublishQuality(StreamQuality quality);

    void onSoundLevelUpdate(List<SoundLevel> soundLevels);

    void onCaptureSoundLevelUpdate(SoundLevel soundLevel);

    void onLiveEvent(int type, HashMap<String, String> info);
}
