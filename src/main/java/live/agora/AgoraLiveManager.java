/*
 * Adapts the generic live-streaming manager interface to an RTC engine that lives on its own
 * AgoraWorkerThread. The constructor copies the room, role and engine credentials from the stream
 * info. init() starts the worker, waits until its engine exists, and registers eventListener with
 * the worker's event hub, so engine events reach the manager's callback. joinChannel,
 * leaveChannel, setResolution and the preview start are handed to the worker, which replays them
 * on its own thread. Mute, mirror, camera, role and remote-view calls go straight to the engine on
 * the caller's thread. The joined and lastStatus fields link join requests to engine events;
 * destroy() stops the worker and resets both.
 */
package live.agora;

import android.content.Context;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.bokecc.common.utils.Tools;

import io.agora.rtc.video.CameraCapturerConfiguration;
import io.agora.rtc.video.VideoCanvas;

import rtc.RtcEngineWrapper;
import bean.RemoteStream;
import bean.StreamQuality;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgoraLiveManager extends BaseLiveManager {

    /**
     * Passed to the worker so it can create the engine and read preferences.
     */
    private Context context;
    private final String tag = "AgoraLiveManager";

    private String agoraAppId;
    private int agoraUid;
    private String agoraToken;
    private int pubCdnSwitch;
    private String agoRtmpCdn;
    private String roomId;
    private int role;
    private boolean updateRtmpLayout;

    private Map<Integer, Integer> uidMap = new HashMap<>();
    private int streamCount = 0;
    private volatile boolean ready = false;
    private int renderMode = 0;

    /**
     * Null until init() and again after destroy(). Methods that dereference it without a check,
     * such as enableDualStreamMode, setRemoteVideoStream, setVideoMirrorMode and the
     * setupRemoteVideo variants, need init() first.
     */
    private AgoraWorkerThread worker;
    /**
     * True from the moment a join is queued until leaveChannel(), destroy() or an engine error
     * before the join is confirmed.
     */
    private boolean joined = false;
    /**
     * Last value given to setVideoMirrorMode. The preview methods read it for the local canvas;
     * the default 0 gives canvas mirror mode 1.
     */
    private int videoMirrorMode;
    /**
     * Chooses the music audio profile when the worker joins.
     */
    private boolean audioQualityMusic;

    private int lastStatus = 0;
    private int lastError = 0;

    private HashMap<Integer, StreamQuality> remoteStreams = new HashMap<>();

    public AgoraLiveManager(Context context, CCStreamInfo streamInfo, CCStreamCallback
            liveManagerListener) {
        this.context = context;
        // A null streamInfo, or null engine info inside it, leaves the matching fields at their
        // defaults: null strings and a uid of 0.
        if (streamInfo != null) {
            this.roomId = streamInfo.getRoomId();
            this.role = streamInfo.getRole();

            if (streamInfo.getAgoraInfo() != null) {
                this.agoraAppId = streamInfo.getAgoraInfo().getAgoraAppId();
                this.agoraUid = streamInfo.getAgoraInfo().getAgoraUid();
                this.agoraToken = streamInfo.getAgoraInfo().getAgoraToken();
                this.pubCdnSwitch = streamInfo.getAgoraInfo().getPubCdnSwitch();
                this.agoRtmpCdn = streamInfo.getAgoraInfo().getAgoRtmpCdn();
                this.updateRtmpLayout = streamInfo.getAgoraInfo().isUpdateRtmpLayout();
            }
        }
        // Stored before any engine event can arrive. Of the methods here, only init() checks it
        // for null.
        this.liveManagerListener = liveManagerListener;
        // False whenever streamInfo is null.
        audioQualityMusic = streamInfo != null && streamInfo.isAudio_quality_music();
        // the token is a secret and is left out of the log
        Tools.log(tag, "AgoraInitSdk:roomId=" + roomId + ",agoraAppId=" + agoraAppId + ",agoraUid=" +
                agoraUid + ",pubCdnSwitch=" + pubCdnSwitch +
                ",agoRtmpCdn=" + agoRtmpCdn + ",isUpdateRtmpLayout=" + updateRtmpLayout);

    }

    /**
     * Turns the engine's events into the callback's. They arrive on the engine's thread. lastStatus
     * is 1 while the engine has the join confirmed, so an error before that fails the join and a
     * later joinChannel() tries again.
     */
    private EngineEventListener eventListener = new EngineEventListener() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            Tools.log(tag, "onJoinChannelSuccess:channel=" + channel + ",uid=" + uid);
            // Set before the callback runs, so an error that arrives afterwards is only logged and
            // not reported as a join failure.
            lastStatus = 1;
            liveManagerListener.onJoinChannelSuccess();
        }

        @Override
        public void onUserJoined(int uid) {
            Tools.log(tag, "onUserJoined:" + uid);
            liveManagerListener.onUserJoined(remoteStreamOf(uid));
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Tools.log(tag, "onUserOffline:" + uid + ",reason=" + reason);
            liveManagerListener.onUserOffline(remoteStreamOf(uid), false);
        }

        @Override
        public void onError(int err) {
            Tools.log(tag, "onError:" + err);
            // Example: joinChannel() sets joined, then the engine reports error 17 before success.
            // Here joined is cleared and onJoinFailure(17) fires, so the next joinChannel() queues
            // a fresh join rather than repeating the success callback.
            if (joined && lastStatus != 1) {
                joined = false;
                liveManagerListener.onJoinFailure(err);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            StreamQuality quality = new StreamQuality();
            quality.setTxQuality(txQuality);
            quality.setRxQuality(rxQuality);
            // A uid of 0 is reported as the local publish quality. Any other uid is reported as
            // that remote user's play quality, keyed by the uid as a decimal string.
            if (uid == 0) {
                liveManagerListener.onPublishQuality(quality);
            } else {
                liveManagerListener.onPlayQuality(String.valueOf(uid), quality);
            }
        }
    };

    /**
     * A remote user's camera stream. The engine knows the user only by uid, so the uid is also its
     * stream id and user id.
     */
    private RemoteStream remoteStreamOf(int uid) {
        RemoteStream remoteStream = new RemoteStream();
        remoteStream.setUid(String.valueOf(uid));
        remoteStream.setStreamId(String.valueOf(uid));
        remoteStream.setUserId(String.valueOf(uid));
        // Both media are marked allowed here; the muteRemote methods change playback later.
        remoteStream.setAllowAudio(true);
        remoteStream.setAllowVideo(true);
        return remoteStream;
    }

    @Override
    protected SurfaceView createRendererView(Context context) {
        return RtcEngineWrapper.createRendererView(context);
    }

    @Override
    protected TextureView createTextureView(Context context) {
        return RtcEngineWrapper.createTextureView(context);
    }

    /**
     * Order matters. The preview stops directly, then the leave is queued for the channel the
     * worker last joined. The listener is removed so late events no longer reach the callback, and
     * the exit is queued last. Because the leave and the exit go through the same handler, the
     * leave runs before the looper quits. join() blocks the caller until the worker thread ends;
     * if interrupted, the worker reference is dropped anyway.
     */
    @Override
    public void destroy() {
        Tools.log(tag, "destroy");
        if (worker != null && worker.getEventHub() != null) {
            worker.stopPreview();
            worker.leaveChannel2(worker.getEngineState().channelName);

            worker.getEventHub().removeListener(eventListener);

            worker.exit2();
            try {
                worker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            worker = null;
        }
        joined = false;
        lastStatus = 0;
        // Resetting the flags here lets a later init() and joinChannel() start a fresh join.
        if (remoteStreams != null) remoteStreams.clear();
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        Tools.log(tag, "enableDualStreamMode?enabled=" + enabled);
        // The result is the engine's return code, passed back unchanged.
        return worker.getRtcEngine().enableDualStreamMode(enabled);
    }

    @Override
    public void closePlayer() {

    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        Tools.log(tag, "enableLocalAudio:" + enabled);
        try {
            if (worker != null) {
                worker.getRtcEngine().enableLocalAudio(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void enableLocalVideo(boolean enabled) {
        Tools.log(tag, "enableLocalVideo:" + enabled);
        try {
            if (worker != null) {
                worker.getRtcEngine().enableLocalVideo(enabled);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getStreamId() {
        return String.valueOf(agoraUid);
    }

    @Override
    public void init() {
        Tools.log(tag, "init");
        if (worker == null) {
            worker = new AgoraWorkerThread(context, agoraAppId);
            worker.start();
            worker.waitUntilReady();
        }
        worker.getEventHub().addListener(eventListener);
        if (this.liveManagerListener != null) {
            liveManagerListener.onInitSuccess();
        }
    }

    @Override
    public void joinChannel() {
        Tools.log(tag, "joinChannel");
        // A repeat call only reports success again. joined is set before the join is queued, and
        // only when init() has made a worker to queue it; it is cleared by leaveChannel(),
        // destroy() and a join the engine fails.
        if (joined) {
            liveManagerListener.onJoinChannelSuccess();
        } else {
            joined = worker != null;
            if (worker != null) {
                // The room id is the channel name, and the uid goes as a decimal string that the
                // worker parses back to an int.
                worker.joinChannel2(roomId, agoraUid + "", agoraToken, audioQualityMusic);
            }
        }
    }

    @Override
    public void leaveChannel() {
        Tools.log(tag, "leaveChannel");
        if (worker != null) {
            joined = false;
            lastStatus = 0;
            worker.leaveChannel2(worker.getEngineState().channelName);
        }
    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    @Override
    public void muteRemoteAudioStream(RemoteStream stream, boolean play) {
        Tools.log(tag, "muteRemoteAudioStream:stream=" + stream.toString() + ",play=" + play);
        try {
            if (worker != null) {
                worker.getRtcEngine().muteRemoteAudioStream(stream.getUid(), !play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream stream, boolean play) {
        Tools.log(tag, "muteRemoteVideoStream:stream=" + stream.toString() + ",play=" + play);
        try {
            if (worker != null) {
                worker.getRtcEngine().muteRemoteVideoStream(stream.getUid(), !play);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onSpeakAnswer(String to, String sdp) {

    }

    @Override
    public void onSpeakIceCandidate(String to, int label, String candidate) {

    }

    @Override
    public void onSpeakOffer(String to, String sdp) {

    }

    @Override
    public void pausePlay() {

    }

    @Override
    public void receiveSpeakPeerList(List<String> roomResult) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public boolean rotateView(View view, int angle, int rotationX, int rotationY) {
        if (view instanceof TextureView) {
            return rotateTextureView((TextureView) view, angle, rotationX, rotationY);
        } else {
            return false;
        }
    }

    @Override
    public void seekToPlayer(long msec) {

    }

    @Override
    public void setAppOrientation(int orientation) {
        Tools.log(tag, "setAppOrientation:orientation=" + orientation);
    }

    @Override
    public boolean setCameraType(boolean front) {
        // True only when the engine returns 0 (success); false when there is no worker.
        return worker != null && worker.getRtcEngine().setCameraCapturerConfiguration(new CameraCapturerConfiguration
                (CameraCapturerConfiguration.CAPTURER_OUTPUT_PREFERENCE.CAPTURER_OUTPUT_PREFERENCE_AUTO,
                        front ? CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_FRONT
                                : CameraCapturerConfiguration.CAMERA_DIRECTION.CAMERA_REAR)) == 0;
    }

    @Override
    public void setLocalVideoMirrorMode(boolean mirrorMode) {
        Tools.log(tag, "setLocalVideoMirrorMode:" + mirrorMode);
        if (worker != null) {
            worker.getRtcEngine().setLocalVideoMirrorMode(mirrorMode ? 1 : 2);
        }
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean mirrorMode) {
        Tools.log(tag, "setRemoteVideoMirrorMode:stream=" + remoteStream.toString() + ",mirror" +
                mirrorMode);
    }

    @Override
    public int setRemoteVideoStream(String remoteId, int streamType) {
        Tools.log(tag, "setRemoteVideoStream?uid=" + remoteId + "&streamType=" + streamType);
        if (remoteId != null) {
            int intValue = Integer.parseInt(remoteId);
            return worker.getRtcEngine().setRemoteVideoStreamType(intValue, streamType);
        } else {
            return -1;
        }
    }


    @Override
    public void setResolution(int mVideoResolution) {
        setResolution(mVideoResolution, true);
    }

    @Override
    public void setResolution(int mVideoResolution, boolean reset) {
        Tools.log(tag, "setResolution:" + mVideoResolution);
        if (worker != null) {
            int resolutionsIndex = 0;
            switch (mVideoResolution) {
                case 1080:
                    resolutionsIndex = 3;
                    break;
                case 720:
                    resolutionsIndex = 0;
                    break;
                case 480:
                    resolutionsIndex = 1;
                    break;
                case 240:
                    resolutionsIndex = 2;
                    break;
            }
            worker.configEngine2(AgoraConfig.resolutions[resolutionsIndex]);
        }
    }

    @Override
    public void setVideoMirrorMode(int mVideoMirrorMode) {
        worker.setMirror(mVideoMirrorMode == 1 || mVideoMirrorMode == 3);
        videoMirrorMode = mVideoMirrorMode;
        worker.getRtcEngine().setLocalVideoMirrorMode(mVideoMirrorMode == 1 || mVideoMirrorMode == 0 ? 1 : 2);
    }

    @Override
    public boolean setViewCorner(View view, int corner) {
        if (view instanceof TextureView) {
            return setTextureViewCorner((TextureView) view, corner);
        } else {
            return false;
        }
    }

    @Override
    public void setVolume(int mMixedVolume) {

    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int
            videoFillMode) {
        Tools.log(tag, "setupRemoteVideo:stream=" + remoteStream.toString() + ",renderMode=" +
                videoFillMode);
        int uid = Integer.parseInt(remoteStream.getStreamId());
        SurfaceView surfaceView = createRendererView(context);
        if (videoFillMode == 2) {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView,
                    2, uid));
        } else {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid));
        }

        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStream());
        return surfaceView;
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int
            videoFillMode, boolean videoMirrorModeFlag) {
        Tools.log(tag, "setupRemoteVideo:stream=" + remoteStream.toString() + ",renderMode=" +
                "" + videoFillMode + ",mirror=" + videoMirrorModeFlag);
        int uid = Integer.parseInt(remoteStream.getStreamId());
        SurfaceView surfaceView = createRendererView(context);
        if (videoFillMode == 2) {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView,
                    2, uid, videoMirrorModeFlag ? 1 : 2));
        } else {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas(surfaceView, 1, uid,
                    videoMirrorModeFlag ? 1 : 2));
        }

        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStream());
        return surfaceView;
    }

    @Override
    public View setupRemoteVideo2(Context context, RemoteStream remoteStream, int videoFillMode
            , boolean videoMirrorModeFlag) {
        Tools.log(tag, "setupRemoteVideo2:stream=" + remoteStream.toString() + ",renderMode" +
                "=" + videoFillMode + ",mirror=" + videoMirrorModeFlag);
        int uid = Integer.parseInt(remoteStream.getStreamId());
        TextureView textureView = createTextureView(context);
        if (videoFillMode == 2) {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas
                    (textureView, 2,
                            uid, videoMirrorModeFlag ? 1 : 2));
        } else {
            worker.getRtcEngine().setupRemoteVideo(new VideoCanvas(textureView, 1,
                    uid, videoMirrorModeFlag ? 1 : 2));
        }

        liveManagerListener.onRemoteStreamSuccess(remoteStream.getStream());
        return textureView;
    }

    @Override
    public boolean startPlay(View remoteView, String url, boolean hardwareDecode,
                             CCStreamPlayerCallback playerListener) {
        return true;
    }

    @Override
    public SurfaceView startPreview(Context context, int videoFillMode) {
        Tools.log(tag, "startPreview:renderMode=" + videoFillMode);
        if (worker != null) {
            // Role 1 is stored before the canvas is attached. With role 1, the next joinChannel2
            // turns on the beauty options through enableBeauty.
            worker.setClientRole(1);

            SurfaceView surface = createRendererView(context);
            // Local video uses uid 0. The fill mode maps as in setupRemoteVideo, and the mirror
            // follows the stored videoMirrorMode.
            VideoCanvas canvas = new VideoCanvas(surface, videoFillMode == 2 ? 2 : 1, 0);
            canvas.mirrorMode = videoMirrorMode == 1 || videoMirrorMode == 0 ? 1 : 2;
            worker.getRtcEngine().setupLocalVideo(canvas);
            // Replayed on the worker thread when called from elsewhere; the worker then starts the
            // preview on the canvas set here.
            worker.setPreview(true, surface, 0);
            return surface;
        } else {
            return null;
        }
    }

    @Override
    public View startPreview2(Context context, int videoFillMode) {
        Tools.log(tag, "startPreview:renderMode=" + videoFillMode);
        if (worker != null) {
            TextureView textureView = createTextureView(context);
            worker.setClientRole(1);
            VideoCanvas canvas = new VideoCanvas(textureView, videoFillMode == 2 ? 2 : 1, 0);
            canvas.mirrorMode = videoMirrorMode == 1 || videoMirrorMode == 0 ? 1 : 2;
            worker.getRtcEngine().setupLocalVideo(canvas);
            worker.setPreview(true, textureView, 0);
            return textureView;
        } else {
            return null;
        }
    }

    @Override
    public void startPublish() {
        Tools.log(tag, "startPublish");
        liveManagerListener.onPublishSuccess(agoraUid + "");
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void stopPreview() {
        Tools.log(tag, "stopPreview");
        if (worker != null) {
            worker.setClientRole(2);
            worker.stopPreview();
            enableLocalAudio(false);
        }
    }

    @Override
    public void stopPublish() {
        Tools.log(tag, "stopPublish");
        if (worker != null) {
            worker.setClientRole(2);
            worker.stopPreview();
        }
    }

    @Override
    public void stopRemoteVideo(RemoteStream remoteStream) {
        Tools.log(tag, "stopRemoteVideo:stream=" + remoteStream.toString());

    }

    @Override
    public boolean switchCamera() {
        Tools.log(tag, "switchCamera");
        return worker != null && worker.getRtcEngine().switchCamera() == 0;
    }

}
