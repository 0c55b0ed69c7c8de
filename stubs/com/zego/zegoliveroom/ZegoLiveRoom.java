// Stand-in for the live-room SDK's engine (the SDK is native and not served here). It keeps every setting it is
// given under the setting's name (get(name); process-wide ones under getSdkSetting(name)) and carries rooms inside
// this process: engines logged in to the same room id learn of each other's published streams (at login, then
// through onStreamUpdated 2001 added / 2002 removed) and can play them. It answers as the SDK does, on the main
// looper: init and login completion, publish and play state, then publish and play quality every QUALITY_CYCLE_MS
// while they last. It captures, sends and renders no media: quality is the bitrate and frame rate set on the
// publishing engine, with its mic, camera and the player's audio and video switches, and no loss or delay (an aux
// channel without its own video settings sends sound only).
package com.zego.zegoliveroom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLiveEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZegoLiveRoom {
    /** onInitSDK code for an app id of 0 or no app sign. */
    public static final int ERR_INIT_APP = 10001;
    /** onLoginCompletion code for a login without a token. */
    public static final int ERR_LOGIN_TOKEN = 10002;
    /** Publish or play state code outside a room. */
    public static final int ERR_NOT_IN_ROOM = 10003;
    /** Publish state code for a stream id that another engine in the room publishes. */
    public static final int ERR_STREAM_EXISTS = 10004;
    /** Play state code for a stream that no engine in the room publishes. */
    public static final int ERR_NO_STREAM = 10005;
    public static final int STREAM_ADDED = 2001;
    public static final int STREAM_DELETED = 2002;
    public static final long QUALITY_CYCLE_MS = 3000;
    /** Audio sent while no audio bitrate is set, and its frames a second (20 ms frames). */
    private static final int AUDIO_BITRATE = 48000;
    private static final int AUDIO_FPS = 50;

    private static final Map<String, List<ZegoLiveRoom>> ROOMS = new HashMap<>();
    private static final Map<String, Object> SDK_SETTINGS = Collections.synchronizedMap(new HashMap<>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());
    /** Channel (0 the main one) -> the stream id published on it. */
    private final Map<Integer, String> published = new HashMap<>();
    /** Stream id -> the view it plays in. */
    private final Map<String, View> playing = new HashMap<>();
    private String userId;
    private String token;
    private String roomId;
    private boolean initialized;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;

    public static void setSDKContext(Context context, String logPath, String soFullPath, long logSize) {
        setSdk("logPath", logPath);
        setSdk("soFullPath", soFullPath);
        setSdk("logSize", logSize);
    }

    public static void setTestEnv(boolean testEnv) { setSdk("testEnv", testEnv); }

    /** A "key=value" option, kept under its key. */
    public static void setConfig(String config) {
        String[] option = config.split("=", 2);
        setSdk(option[0], option.length > 1 ? option[1] : "");
    }

    public static void setAudioDeviceMode(int mode) { setSdk("audioDeviceMode", mode); }

    public static void requireHardwareEncoder(boolean required) { setSdk("hardwareEncoder", required); }

    /** The value last given to the process-wide setting, or null. */
    public static Object getSdkSetting(String name) { return SDK_SETTINGS.get(name); }

    private static void setSdk(String name, Object value) { SDK_SETTINGS.put(name, value); }

    /** The streams that the engines in rooms play, for the sound-level monitor. */
    public static List<String> streamsPlayed() {
        List<String> streams = new ArrayList<>();
        synchronized (ROOMS) {
            for (List<ZegoLiveRoom> members : ROOMS.values()) {
                for (ZegoLiveRoom member : members) streams.addAll(member.playing.keySet());
            }
        }
        return streams;
    }

    /** The value last given to the setting, or null. */
    public Object get(String name) { return settings.get(name); }

    private boolean set(String name, Object value) {
        settings.put(name, value);
        return true;
    }

    /** The room this engine is in, or null. */
    public String getRoomId() { return roomId; }

    /** The view a stream plays in, or null when it does not play. */
    public View getPlayView(String streamId) { return playing.get(streamId); }

    public void setUser(String userId, String userName) {
        this.userId = userId;
        set("userName", userName);
    }

    public boolean initSDK(long appId, byte[] appSign, final IZegoInitSDKCompletionCallback callback) {
        final int code = appId == 0 || appSign == null || appSign.length == 0 ? ERR_INIT_APP : 0;
        handler.post(() -> {
            initialized = code == 0;
            callback.onInitSDK(code);
        });
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    public void setCustomToken(String token) { this.token = token; }

    /** False before a successful init or without a room id; else the completion follows. */
    public boolean loginRoom(final String roomId, int role, final IZegoLoginCompletionCallback callback) {
        if (!initialized || roomId == null || roomId.isEmpty()) return false;
        logoutRoom();
        set("role", role);
        final boolean hasToken = token != null && !token.isEmpty();
        handler.post(() -> {
            List<ZegoStreamInfo> streams = new ArrayList<>();
            if (hasToken) {
                synchronized (ROOMS) {
                    List<ZegoLiveRoom> members = ROOMS.computeIfAbsent(roomId, k -> new ArrayList<>());
                    for (ZegoLiveRoom member : members) {
                        for (String streamId : member.published.values()) streams.add(member.info(streamId));
                    }
                    members.add(this);
                }
                this.roomId = roomId;
            }
            callback.onLoginCompletion(hasToken ? 0 : ERR_LOGIN_TOKEN, streams.toArray(new ZegoStreamInfo[0]));
        });
        return true;
    }

    /** Stops publishing and playing, and leaves the room. */
    public boolean logoutRoom() {
        for (Integer channel : new ArrayList<>(published.keySet())) stopPublishing(channel);
        playing.clear();
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = ROOMS.get(roomId);
            if (members != null && members.remove(this) && members.isEmpty()) ROOMS.remove(roomId);
        }
        roomId = null;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) { set("roomCallback", callback); }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) { playerCallback = callback; }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) { publisherCallback = callback; }

    public void setZegoLiveEventCallback(IZegoLiveEventCallback callback) { set("liveEventCallback", callback); }

    public boolean startPublishing(final String streamId, String title, int flag, String extraInfo, final int channel) {
        set("extraInfo:" + channel, extraInfo);
        ZegoLiveRoom publisher = publisherOf(streamId);
        final int code = roomId == null ? ERR_NOT_IN_ROOM : publisher != null && publisher != this ? ERR_STREAM_EXISTS : 0;
        if (code == 0) {
            String previous = published.put(channel, streamId);
            if (!streamId.equals(previous)) {
                if (previous != null) announce(STREAM_DELETED, previous);
                announce(STREAM_ADDED, streamId);
                reportPublishQuality(streamId, channel);
            }
        }
        handler.post(() -> {
            if (publisherCallback != null) publisherCallback.onPublishStateUpdate(code, streamId, new HashMap<>());
        });
        return true;
    }

    public boolean stopPublishing(int channel) {
        String streamId = published.remove(channel);
        if (streamId != null) announce(STREAM_DELETED, streamId);
        return true;
    }

    /** The stream id published on the channel, or null. */
    public String getPublished(int channel) { return published.get(channel); }

    public boolean startPlayingStream(final String streamId, View view) {
        final int code = roomId == null ? ERR_NOT_IN_ROOM : publisherOf(streamId) == null ? ERR_NO_STREAM : 0;
        if (code == 0 && playing.put(streamId, view) == null) reportPlayQuality(streamId);
        handler.post(() -> {
            if (playerCallback != null) playerCallback.onPlayStateUpdate(code, streamId);
        });
        return true;
    }

    public boolean stopPlayingStream(String streamId) {
        playing.remove(streamId);
        return true;
    }

    public boolean updatePlayView(String streamId, View view) {
        if (!playing.containsKey(streamId)) return false;
        playing.put(streamId, view);
        return true;
    }

    public boolean setPreviewView(View view) { return set("previewView", view); }

    public boolean startPreview() { return set("preview", true); }

    public boolean stopPreview() { return set("preview", false); }

    public boolean setPreviewViewMode(int mode) { return set("previewViewMode", mode); }

    public boolean enablePreviewMirror(boolean enable) { return set("previewMirror", enable); }

    public boolean setVideoMirrorMode(int mode, int channel) { return set("videoMirrorMode:" + channel, mode); }

    public boolean setViewMode(int mode, String streamId) { return set("viewMode:" + streamId, mode); }

    public boolean enableViewMirror(boolean enable, String streamId) { return set("viewMirror:" + streamId, enable); }

    public boolean activateAudioPlayStream(String streamId, boolean active) { return set("playAudio:" + streamId, active); }

    public boolean activateVideoPlayStream(String streamId, boolean active) { return set("playVideo:" + streamId, active); }

    public boolean enableMic(boolean enable) { return set("mic", enable); }

    public boolean enableCamera(boolean enable) { return set("camera", enable); }

    /** The device has a front and a rear camera, so either can be chosen. */
    public boolean setFrontCam(boolean front) { return set("frontCam", front); }

    public boolean setAppOrientation(int orientation) { return set("appOrientation", orientation); }

    public boolean setAVConfig(ZegoAvConfig config) { return setAVConfig(config, 0); }

    public boolean setAVConfig(ZegoAvConfig config, int channel) { return set("avConfig:" + channel, config); }

    public boolean setAudioBitrate(int bitrate) { return set("audioBitrate", bitrate); }

    public void setLatencyMode(int mode) { set("latencyMode", mode); }

    public boolean setAudioChannelCount(int count) { return set("audioChannelCount", count); }

    public void enableAECWhenHeadsetDetected(boolean enable) { set("aecWhenHeadset", enable); }

    public boolean enableAGC(boolean enable) { return set("agc", enable); }

    private ZegoStreamInfo info(String streamId) {
        ZegoStreamInfo info = new ZegoStreamInfo();
        info.streamID = streamId;
        info.userID = userId;
        return info;
    }

    /** The engine in this engine's room that publishes the stream, or null. */
    private ZegoLiveRoom publisherOf(String streamId) {
        synchronized (ROOMS) {
            List<ZegoLiveRoom> members = ROOMS.get(roomId);
            if (members != null) {
                for (ZegoLiveRoom member : members) if (member.published.containsValue(streamId)) return member;
            }
        }
        return null;
    }

    private void announce(final int type, String streamId) {
        final ZegoStreamInfo[] streams = {info(streamId)};
        final String room = roomId;
        List<ZegoLiveRoom> members;
        synchronized (ROOMS) {
            members = new ArrayList<>(ROOMS.getOrDefault(room, new ArrayList<>()));
        }
        for (final ZegoLiveRoom member : members) {
            if (member == this) continue;
            member.handler.post(() -> {
                IZegoRoomCallback callback = (IZegoRoomCallback) member.get("roomCallback");
                if (callback != null) callback.onStreamUpdated(type, streams, room);
            });
        }
    }

    /**
     * Audio kbps, video kbps, audio and video frames a second that this engine sends of a stream; the mic and
     * camera switches hold for the main channel only.
     */
    private double[] rates(String streamId, boolean audio, boolean video) {
        int channel = 0;
        for (Map.Entry<Integer, String> entry : published.entrySet()) {
            if (entry.getValue().equals(streamId)) channel = entry.getKey();
        }
        audio &= channel != 0 || !Boolean.FALSE.equals(get("mic"));
        video &= channel != 0 || !Boolean.FALSE.equals(get("camera"));
        ZegoAvConfig config = (ZegoAvConfig) get("avConfig:" + channel);
        if (config == null) {
            config = new ZegoAvConfig(2);
            video &= channel == 0; // an aux stream whose video size was never set carries sound only
        }
        Object audioBitrate = get("audioBitrate");
        double audioKbps = (audioBitrate == null ? AUDIO_BITRATE : (Integer) audioBitrate) / 1000.0;
        return new double[]{audio ? audioKbps : 0, video ? config.getVideoBitrate() / 1000.0 : 0,
                audio ? AUDIO_FPS : 0, video ? config.getVideoFPS() : 0};
    }

    private void reportPublishQuality(final String streamId, final int channel) {
        handler.postDelayed(() -> {
            if (!streamId.equals(published.get(channel))) return;
            if (publisherCallback != null) {
                double[] rates = rates(streamId, true, true);
                ZegoPublishStreamQuality quality = new ZegoPublishStreamQuality();
                quality.akbps = rates[0];
                quality.vkbps = rates[1];
                quality.anetFps = rates[2];
                quality.vnetFps = rates[3];
                publisherCallback.onPublishQualityUpdate(streamId, quality);
            }
            reportPublishQuality(streamId, channel);
        }, QUALITY_CYCLE_MS);
    }

    private void reportPlayQuality(final String streamId) {
        handler.postDelayed(() -> {
            if (!playing.containsKey(streamId)) return;
            ZegoLiveRoom publisher = publisherOf(streamId);
            if (publisher != null && playerCallback != null) {
                double[] rates = publisher.rates(streamId, !Boolean.FALSE.equals(get("playAudio:" + streamId)),
                        !Boolean.FALSE.equals(get("playVideo:" + streamId)));
                ZegoPlayStreamQuality quality = new ZegoPlayStreamQuality();
                quality.akbps = rates[0];
                quality.vkbps = rates[1];
                quality.anetFps = rates[2];
                quality.vnetFps = rates[3];
                playerCallback.onPlayQualityUpdate(streamId, quality);
            }
            reportPlayQuality(streamId);
        }, QUALITY_CYCLE_MS);
    }
}
