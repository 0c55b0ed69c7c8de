// Stand-in for the TRTC room engine (its SDK is native and not served here). One engine is shared in the process
// (sharedInstance). It keeps every setting it is given under the setting's name (get(name)): role, render and
// encoder params, preview and remote views, mutes. enterRoom is answered on the main thread through the listener:
// onEnterRoom with the time taken in ms (at least 1), or, when the app id, user, secret or room is missing, onError
// and onEnterRoom with a negative code. It captures, sends and renders no media and reports no remote users.
package engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RoomEngine {
    /** onError and onEnterRoom code of an enterRoom without app id, user, secret or room. */
    public static final int ERR_ENTER_ROOM_PARAM_NULL = -3316;

    private static RoomEngine sharedInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> settings = Collections.synchronizedMap(new HashMap<>());
    private volatile RoomListener listener;
    private volatile RoomParams room;

    public static synchronized RoomEngine sharedInstance(Context context) {
        if (sharedInstance == null) sharedInstance = new RoomEngine();
        return sharedInstance;
    }

    /** Drops the shared engine; the next sharedInstance builds a fresh one. */
    public static synchronized void destroySharedInstance() {
        sharedInstance = null;
    }

    public void setListener(RoomListener listener) { this.listener = listener; }

    /** The value last given to the setting, or null. */
    public Object get(String name) { return settings.get(name); }

    private void set(String name, Object value) { settings.put(name, value); }

    /** The params of the room this engine is in, or null. */
    public RoomParams getRoom() { return room; }

    public void setEnterRoomOption(int option) { set("enterRoomOption", option); }

    public void enterRoom(RoomParams params, int scene) {
        long start = SystemClock.elapsedRealtime();
        boolean valid = params.sdkAppId > 0 && !TextUtils.isEmpty(params.userId)
                && !TextUtils.isEmpty(params.secretKey) && !TextUtils.isEmpty(params.roomId);
        if (valid) {
            room = params;
            set("role", params.role);
            set("scene", scene);
        }
        mainHandler.post(() -> {
            RoomListener current = listener;
            if (current == null) return;
            if (valid) {
                current.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
            } else {
                current.onError(ERR_ENTER_ROOM_PARAM_NULL, "app id, user, secret and room are needed", new Bundle());
                current.onEnterRoom(ERR_ENTER_ROOM_PARAM_NULL);
            }
        });
    }

    public void exitRoom() { room = null; }

    public void switchRole(int role) { set("role", role); }

    public void setVideoMuteImage(Bitmap image, int fps) { set("videoMuteImage", image); }

    public void setLocalRenderParams(RenderParams params) { set("localRenderParams", params); }

    public void setAudioQuality(int quality) { set("audioQuality", quality); }

    public void setVideoEncoderParam(EncoderParams params) { set("encoderParams", params); }

    public void muteLocalAudio(boolean muted) { set("localAudioMuted", muted); }

    public void muteLocalVideo(boolean muted) { set("localVideoMuted", muted); }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        set("frontCamera", frontCamera);
        set("preview", view);
    }

    public void stopLocalPreview() { set("preview", null); }

    public void stopLocalAudio() { set("localAudio", false); }

    /** Flips between the front camera, the first in use, and the rear one. */
    public void switchCamera() { set("frontCamera", Boolean.FALSE.equals(get("frontCamera"))); }

    public void muteRemoteAudio(String userId, boolean muted) { set("remoteAudioMuted:" + userId, muted); }

    public void muteRemoteVideoStream(String userId, boolean muted) { set("remoteVideoMuted:" + userId, muted); }

    public void setRemoteRenderParams(String userId, int streamType, RenderParams params) {
        set("remoteRenderParams:" + userId + ":" + streamType, params);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        set("remoteView:" + userId + ":" + streamType, view);
    }

    public void stopRemoteView(String userId, int streamType) { set("remoteView:" + userId + ":" + streamType, null); }
}
