// Stand-in for the RTC engine (its SDK is native and not served here). It keeps every setting it is given
// under the setting's name (get(name)) and carries channels inside this process: engines that join the same
// channel name are told of each other's join and leave through their handlers. It sends, captures and renders
// no media and reports no network quality.
package rtc;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngineWrapper {
    /** onError code of a join without a channel name. */
    public static final int ERR_INVALID_CHANNEL_NAME = 102;

    private static final Map<String, List<RtcEngineWrapper>> CHANNELS = new HashMap<>();

    private final EngineEventHandler handler;
    private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());
    private volatile String channel;
    private int uid;

    private RtcEngineWrapper(EngineEventHandler handler) {
        this.handler = handler;
    }

    public static String getSdkVersion() { return "stand-in"; }

    public static RtcEngineWrapper create(Context context, String appId, EngineEventHandler handler) throws Exception {
        return new RtcEngineWrapper(handler);
    }

    public static SurfaceView createRendererView(Context context) { return new SurfaceView(context); }

    public static TextureView createTextureView(Context context) { return new TextureView(context); }

    /** The value last given to the setting, or null. */
    public Object get(String name) { return settings.get(name); }

    /**
     * Every setter returns 0 whatever it is given, while the real engine returns a negative code
     * for a call it rejects.
     */
    private int set(String name, Object value) {
        settings.put(name, value);
        return 0;
    }

    /** The channel this engine is in, or null. */
    public String getChannel() { return channel; }

    public int joinChannel(String token, String channelName, String info, int uid) {
        if (channelName == null || channelName.isEmpty()) {
            handler.onError(ERR_INVALID_CHANNEL_NAME);
            return -ERR_INVALID_CHANNEL_NAME;
        }
        List<RtcEngineWrapper> others;
        synchronized (CHANNELS) {
            List<RtcEngineWrapper> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
        }
        this.uid = uid;
        channel = channelName;
        // The handlers run before joinChannel returns, on the calling thread, while the real
        // engine returns first and reports the join later on its own callback thread.
        handler.onJoinChannelSuccess(channelName, uid);
        // Each joiner is announced to the others whatever role was set through setClientRole,
        // while the real engine, in live broadcasting, reports only hosts through onUserJoined.
        for (RtcEngineWrapper other : others) {
            other.handler.onUserJoined(uid);
            handler.onUserJoined(other.uid);
        }
        return 0;
    }

    public int leaveChannel() {
        String left = channel;
        if (left == null) return 0;
        List<RtcEngineWrapper> others;
        synchronized (CHANNELS) {
            List<RtcEngineWrapper> members = CHANNELS.get(left);
            members.remove(this);
            others = new ArrayList<>(members);
            if (members.isEmpty()) CHANNELS.remove(left);
        }
        channel = null;
        for (RtcEngineWrapper other : others) other.handler.onUserOffline(uid, 0);
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) { return set("dualStreamMode", enabled); }

    public int setCameraCapturerConfiguration(CameraCapturerConfiguration config) {
        return set("frontCamera", config.cameraDirection == CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT);
    }

    /** Flips between the front camera, the first in use, and the rear one. */
    public int switchCamera() { return set("frontCamera", Boolean.FALSE.equals(get("frontCamera"))); }

    public int setRemoteVideoStreamType(int uid, int streamType) { return set("remoteVideoStreamType:" + uid, streamType); }

    public int enableLocalAudio(boolean enabled) { return set("localAudio", enabled); }

    public int enableLocalVideo(boolean enabled) { return set("localVideo", enabled); }

    public int muteRemoteAudioStream(String uid, boolean muted) { return set("remoteAudioMuted:" + uid, muted); }

    public int muteRemoteVideoStream(String uid, boolean muted) { return set("remoteVideoMuted:" + uid, muted); }

    public int muteAllRemoteAudioStreams(boolean muted) { return set("allRemoteAudioMuted", muted); }

    public int muteAllRemoteVideoStreams(boolean muted) { return set("allRemoteVideoMuted", muted); }

    public int setLocalVideoMirrorMode(int mode) { return set("localMirrorMode", mode); }

    public int setupRemoteVideo(VideoCanvas canvas) { return set("remoteCanvas:" + canvas.uid, canvas); }

    public int setupLocalVideo(VideoCanvas canvas) { return set("localCanvas", canvas); }

    public int startPreview() { return set("preview", true); }

    public int stopPreview() { return set("preview", false); }

    public int setClientRole(int role) { return set("clientRole", role); }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return set("encoder", config); }

    public int setBeautyEffectOptions(boolean enabled, BeautyOptions options) { return set("beauty", enabled ? options : null); }

    public int setAudioProfile(int profile, int scenario) { return set("audioProfile", profile + "/" + scenario); }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean vad) { return set("volumeIndication", interval); }

    public int enableWebSdkInteroperability(boolean enabled) { return set("webSdkInteroperability", enabled); }

    public int setChannelProfile(int profile) { return set("channelProfile", profile); }

    public int enableVideo() { return set("video", true); }

    public int setDefaultAudioRoutetoSpeakerphone(boolean speaker) { return set("defaultRouteSpeaker", speaker); }

    public int setEnableSpeakerphone(boolean speaker) { return set("speakerphone", speaker); }

    public int setLogFile(String path) { return set("logFile", path); }
}
