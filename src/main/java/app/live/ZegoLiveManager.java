/*
 * Adapts the Zego live-room SDK to the BaseLiveManager interface. It turns a CCStreamInfo into
 * room, user, token, app and stream settings, and it turns SDK room, player, publisher and
 * sound-level callbacks into calls on the inherited liveManagerListener. The expected order is
 * init (SDK setup, completed asynchronously), then joinChannel once the SDK reports initialized,
 * then preview, publish and remote playback, and destroy last. Remote streams are classified by
 * the dash-separated parts of their stream id, and the playingStreams map lets repeated
 * setupRemoteVideo calls reuse a playback that is already running. A MediaPlayer obtained when
 * init completes plays media that is republished as an auxiliary stream under an id derived from
 * this client's own stream id.
 */
package app.live;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.bokecc.common.utils.Tools;
import com.zego.zegoavkit2.soundlevel.IZegoSoundLevelCallback;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelInfo;
import com.zego.zegoavkit2.soundlevel.ZegoSoundLevelMonitor;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoRoomInfo;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import bean.RemoteStream;
import bean.SoundLevel;
import bean.StreamQuality;
import player.MediaPlayer;

public class ZegoLiveManager extends BaseLiveManager {
	private final String logTag = "ZegoLiveManager";
    private String roomId;
    private String userId;
    private String zegoToken;
    /**
     * Own publishing stream id from the Zego info. startPublish publishes under it, startPlay
     * derives the auxiliary id from its parts, and onStreamUpdated compares removed streams with
     * it to flag the local stream.
     */
    private String streamId;
    private long appId;
    private byte[] appSign;
    private Context context;
    private final int sdkMode = 2;
    /**
     * Null until the init completion callback assigns it, so the player methods below check it and
     * the duration and position getters return -1 before then.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Cache directory handed to setSdkContext in init, placed under the root path from Tools.
     */
    private final String cachePath = Tools.getRootPath() + "/bokecc/zg";
    /**
     * 10 * 1024 * 1024 = 10485760 bytes, the cache size passed with cachePath to setSdkContext.
     */
    private final long cacheSize = 10 * 1024 * 1024;
    /**
     * Frame rate applied by every setResolution call.
     */
    private final int maxFps = 15;
    /**
     * Tracks which camera the SDK last accepted; starts as front and changes only when
     * setFrontCamera returns true.
     */
    private boolean frontCamera = true;
    /**
     * Set by setAppOrientation and used by the one-argument setResolution to decide whether width
     * and height are swapped.
     */
    private boolean portrait = true;
    /**
     * Stream ids whose playback was started successfully. Only true values are stored, entries are
     * removed by stopRemoteVideo, and destroy clears the whole map. setupRemoteVideo uses it to
     * choose between moving a running playback onto a new view and starting a new playback.
     */
    private Map<String, Boolean> playingStreams = new HashMap<>();
    /**
     * Copied from CCStreamInfo. When true, init adds two SDK config strings before initSdk, and
     * joinChannel applies the music audio settings in applyAudioConfig.
     */
    private boolean musicQuality = false;

    // SDK 回调
    private IZegoRoomCallback roomCallback;
    /**
     * Each callback is built once in the constructor but attached at a different step: the room
     * callback when login completes, the player callback on every setupRemoteVideo call, the
     * publisher callback in startPublish, and the sound-level callback after a successful login.
     */
    private IZegoLivePlayerCallback playerCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoSoundLevelCallback soundLevelCallback;

    /**
     * Only copies settings and builds the callback objects; no SDK call is made until init.
     * getZegoInfo() is read for the token, stream id, app id and sign, so ccStreamInfo must carry
     * Zego info.
     */
    public ZegoLiveManager(Context context, CCStreamInfo ccStreamInfo, CCStreamCallback liveManagerListener) {
        this.context = context;
        this.roomId = ccStreamInfo.getRoomId();
        this.userId = ccStreamInfo.getUserId();
        this.zegoToken = ccStreamInfo.getZegoInfo().getZegoToken();
        this.streamId = ccStreamInfo.getZegoInfo().getZegoStreamId();
        this.appId = ccStreamInfo.getZegoInfo().getZegoAppId();
        this.appSign = ccStreamInfo.getZegoInfo().getZegoAppSign();
        this.liveManagerListener = liveManagerListener;
        this.musicQuality = ccStreamInfo.isAudio_quality_music();

        Tools.log(logTag, "initSDK:roomId=" + roomId + ",userId=" + userId + ",zegoStreamId=" + streamId+",zegoAppId="+appId);

        // Room events are forwarded only when a listener is set; kick-out, extra-info and
        // custom-command events are only logged.
        roomCallback = new IZegoRoomCallback() {
            @Override
            public void onKickOut(int reason, String roomId, String customReason) {
                Tools.log(logTag, "onKickOut");
            }

            @Override
            public void onDisconnect(int errorCode, String roomId) {
                Tools.log(logTag, "onDisconnect");
                if (ZegoLiveManager.this.liveManagerListener != null) {
                    ZegoLiveManager.this.liveManagerListener.onDisconnect();
                }
            }

            @Override
            public void onReconnect(int errorCode, String roomId) {
                Tools.log(logTag, "onReconnect");
                if (ZegoLiveManager.this.liveManagerListener != null) {
                    ZegoLiveManager.this.liveManagerListener.onReconnect();
                }
            }

            @Override
            public void onTempBroken(int errorCode, String roomId) {
                Tools.log(logTag, "onTempBroken");
                if (ZegoLiveManager.this.liveManagerListener != null) {
                    ZegoLiveManager.this.liveManagerListener.onTryToConnection();
                }
            }

            @Override
            public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String extendedData) {
                // Each entry in one update is handled separately, so a batch of several streams
                // yields one listener call per stream.
                for (ZegoStreamInfo zegoStreamInfo : streamList) {
                    Tools.log(logTag, "onStreamUpdated: type=" + type + ",streamID=" + zegoStreamInfo.streamID);
                    // Every id must have at least two parts. Added camera streams also need a third
                    // part, or indexing throws inside the SDK callback.
                    String[] zegoStreamId = zegoStreamInfo.streamID.split("-");
                    // The second id part decides the kind. For an id such as u1-10-5-x it is 10,
                    // which gives an audio-only auxiliary stream. Any value other than 1, 2, 3 and
                    // 10 is treated as a camera stream with audio and video, and its role is taken
                    // from the third part.
                    if (type == ZegoLiveRoom.STREAM_ADDED) {
                        // 使用数值表示不同类型的流
                        RemoteStream remoteStream = new RemoteStream();
                        remoteStream.setUserId(zegoStreamInfo.userID);
                        remoteStream.setStreamId(zegoStreamInfo.streamID);
                        if (zegoStreamId[1].equals("1")) {
                            remoteStream.setAllowAudio(true);
                            remoteStream.setAllowVideo(false);
                            remoteStream.setScreenShare(true);
                            remoteStream.setAuxStream(false);
                            remoteStream.setMp4Stream(false);
                            remoteStream.setMediaStream(false);
                        } else if (zegoStreamId[1].equals("2")) {
                            remoteStream.setAllowAudio(true);
                            remoteStream.setAllowVideo(false);
                            remoteStream.setScreenShare(false);
                            remoteStream.setAuxStream(false);
                            remoteStream.setMp4Stream(true);
                            remoteStream.setMediaStream(false);
                        } else if (zegoStreamId[1].equals("3")) {
                            remoteStream.setAllowAudio(true);
                            remoteStream.setAllowVideo(false);
                            remoteStream.setScreenShare(false);
                            remoteStream.setAuxStream(false);
                            remoteStream.setMp4Stream(false);
                            remoteStream.setMediaStream(true);

                        } else if (zegoStreamId[1].equals("10")) {
                            remoteStream.setAllowAudio(true);
                            remoteStream.setAllowVideo(false);
                            remoteStream.setScreenShare(false);
                            remoteStream.setAuxStream(true);
                            remoteStream.setMp4Stream(false);
                            remoteStream.setMediaStream(false);
                        } else {
                            // Only the camera branch sets local to false explicitly; the other
                            // kinds leave RemoteStream's default.
                            remoteStream.setLocal(false);
                            remoteStream.setAllowAudio(true);
                            remoteStream.setAllowVideo(true);
                            remoteStream.setScreenShare(false);
                            remoteStream.setAuxStream(false);
                            remoteStream.setMp4Stream(false);
                            remoteStream.setMediaStream(false);

                            remoteStream.setRole(getRoleInt(zegoStreamId[2]));
                        }
                        if (ZegoLiveManager.this.liveManagerListener != null) {
                            ZegoLiveManager.this.liveManagerListener.onUserJoined(remoteStream);
                        }
                    } else if (type == ZegoLiveRoom.STREAM_DELETED) {
                        RemoteStream remoteStream = new RemoteStream();
                        remoteStream.setUserId(zegoStreamInfo.userID);
                        remoteStream.setStreamId(zegoStreamInfo.streamID);
                        // Unlike the added branch, the role is parsed for every removed stream
                        // that has a third part, whatever its kind.
                        if (zegoStreamId.length > 2) {
                            remoteStream.setRole(getRoleInt(zegoStreamId[2]));
                        }
                        remoteStream.setLocal(false);
                        remoteStream.setAllowAudio(true);
                        remoteStream.setAllowVideo(true);
                        remoteStream.setScreenShare(false);
                        remoteStream.setAuxStream(false);
                        // Uses the same second-part codes as the added branch, but here only the
                        // matching kind flag changes.
                        if (zegoStreamId[1].equals("1")) {
                            remoteStream.setScreenShare(true);
                        } else if (zegoStreamId[1].equals("2")) {
                            remoteStream.setMp4Stream(true);
                        } else if (zegoStreamId[1].equals("3")) {
                            remoteStream.setMediaStream(true);
                        } else if (zegoStreamId[1].equals("10")) {
                            remoteStream.setAuxStream(true);
                        }
                        if (ZegoLiveManager.this.liveManagerListener != null) {
                            // The second argument is true only when the removed id equals this
                            // client's own streamId.
                            ZegoLiveManager.this.liveManagerListener.onUserOffline(remoteStream, streamId.equals(zegoStreamInfo.streamID));
                        }
                    }
                }
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streams, String roomId) {
                Tools.log(logTag, "onStreamExtraInfoUpdated");
            }

            @Override
            public void onRecvCustomCommand(String userID, String userName, String content, String roomID) {
                Tools.log(logTag, "onRecvCustomCommand");
            }

            @Override
            public void onRoomInfoUpdated(ZegoRoomInfo roomInfo, String roomId) {

            }

            @Override
            public void onNetworkQuality(String chatRoomID, int txquality, int rxquality) {

            }

            @Override
            public void onTokenWillExpired(String roomID, int leftTimems) {

            }
        };

        // Reports playback results for streams started in setupRemoteVideo.
        playerCallback = new IZegoLivePlayerCallback() {
            @Override
            public void onPlayStateUpdate(int iStateCode, String strStreamID) {
                // A state code of 0 counts as success; any other code is forwarded as the failure
                // code with an empty message.
                if (iStateCode == 0) {
                    ZegoLiveManager.this.liveManagerListener.onRemoteStreamSuccess(strStreamID);
                } else {
                    ZegoLiveManager.this.liveManagerListener.onRemoteStreamFailure(strStreamID, iStateCode, "");
                }
            }

            @Override
            public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality zegoPlayQuality) {
                StreamQuality streamQuality = new StreamQuality();
                streamQuality.setRtt(zegoPlayQuality.rtt);
                // Scales the SDK loss value by 100/255, so 255 becomes 100 and 51 becomes 20.
                streamQuality.setPacketLossRate(zegoPlayQuality.pktLostRate * 100 / 255);
                // The SDK gives one quality figure per stream, so transmit and receive quality
                // carry the same value.
                streamQuality.setTxQuality(zegoPlayQuality.quality);
                streamQuality.setRxQuality(zegoPlayQuality.quality);
                streamQuality.setAudioKbps(zegoPlayQuality.akbps);
                streamQuality.setVideoKbps(zegoPlayQuality.vkbps);
                streamQuality.setAudioFps(zegoPlayQuality.anetFps);
                streamQuality.setVideoFps(zegoPlayQuality.vnetFps);
                ZegoLiveManager.this.liveManagerListener.onPlayQuality(streamID, streamQuality);
            }

            @Override
            public void onInviteJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId) {
                Tools.log(logTag, "onInviteJoinLiveRequest");
            }

            @Override
            public void onVideoSizeChangedTo(String streamID, int nWidth, int nHeight) {
                Tools.log(logTag, "onVideoSizeChangedTo");
            }

            @Override
            public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
                Tools.log(logTag, "onRecvEndJoinLiveCommand");
            }
        };

        // Attached in startPublish and reports the outcome for the published id.
        publisherCallback = new IZegoLivePublisherCallback() {
            @Override
            public void onPublishStateUpdate(int stateCode, String streamID, HashMap<String, Object> streamInfo) {
                Tools.log(logTag, "onPublishStateUpdate:" + stateCode);
                // State code 0 reports success; any other value reports failure with that code,
                // and the stream id is passed again as the third argument.
                if (stateCode == 0) {
                    ZegoLiveManager.this.liveManagerListener.onPublishSuccess(streamID);
                } else {
                    ZegoLiveManager.this.liveManagerListener.onPublishFailure(streamID, stateCode, streamID);
                }
            }

            @Override
            public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality zegoPublishQuality) {
                // Unlike the publish state callback, quality updates are dropped while no listener
                // is set.
                if (ZegoLiveManager.this.liveManagerListener != null) {
                    StreamQuality streamQuality = new StreamQuality();
                    streamQuality.setRtt(zegoPublishQuality.rtt);
                    // Same 100/255 scaling as for playback quality.
                    streamQuality.setPacketLossRate(zegoPublishQuality.pktLostRate * 100 / 255);
                    streamQuality.setTxQuality(zegoPublishQuality.quality);
                    streamQuality.setRxQuality(zegoPublishQuality.quality);
                    streamQuality.setAudioKbps(zegoPublishQuality.akbps);
                    streamQuality.setVideoKbps(zegoPublishQuality.vkbps);
                    streamQuality.setAudioFps(zegoPublishQuality.anetFps);
                    streamQuality.setVideoFps(zegoPublishQuality.vnetFps);
                    ZegoLiveManager.this.liveManagerListener.onPublishQuality(streamQuality);
                }
            }

            @Override
            public void onCaptureVideoSizeChangedTo(int nWidth, int nHeight) {
                Tools.log(logTag, "onCaptureVideoSizeChangedTo:width=" + nWidth + ";height=" + nHeight);
            }

            @Override
            public void onCaptureVideoFirstFrame() {
                Tools.log(logTag, "onCaptureVideoFirstFrame");
            }

            @Override
            public void onCaptureAudioFirstFrame() {
                Tools.log(logTag, "onCaptureAudioFirstFrame");
            }

            @Override
            public void onJoinLiveRequest(int requestId, String fromUserId, String fromUserName, String roomId) {
                Tools.log(logTag, "onJoinLiveRequest");
            }
        };

        // Attached and started after a successful login and stopped in destroy. Remote levels are
        // keyed by the user part of each stream id.
        soundLevelCallback = new IZegoSoundLevelCallback() {
            @Override
            public void onSoundLevelUpdate(ZegoSoundLevelInfo[] zegoSoundLevelInfos) {
                try {
                    List<SoundLevel> soundLevels = new ArrayList<>();
                    for (int i = 0; i < zegoSoundLevelInfos.length; i++) {
                        ZegoSoundLevelInfo zegoInfo = zegoSoundLevelInfos[i];
                        SoundLevel soundLevel = new SoundLevel();
                        // The user id is the part before the first dash, so stream u1-0-5-x is
                        // reported for user u1.
                        soundLevel.setUserId(zegoInfo.streamID.split("-")[0]);
                        soundLevel.setSoundLevel(zegoInfo.soundLevel);
                        soundLevels.add(soundLevel);
                    }
                    ZegoLiveManager.this.liveManagerListener.onSoundLevelUpdate(soundLevels);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo zegoSoundLevelInfo) {
                try {
                    SoundLevel soundLevel = new SoundLevel();
                    soundLevel.setUserId("");
                    soundLevel.setSoundLevel(zegoSoundLevelInfo.soundLevel);
                    ZegoLiveManager.this.liveManagerListener.onCaptureSoundLevelUpdate(soundLevel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onSpeakIceCandidate(String to, int label, String candidate) {

    }

    @Override
    public void onSpeakAnswer(String to, String sdp) {

    }

    @Override
    public void onSpeakOffer(String to, String sdp) {

    }

    @Override
    public void receiveSpeakPeerList(List<String> list) {

    }

    /**
     * Only a TextureView can be rotated here. The SurfaceView from setupRemoteVideo and
     * startPreview returns false, while the TextureView from setupRemoteVideo2 and startPreview2
     * goes to the inherited helper.
     */
    @Override
    public boolean rotateView(View view, int angle, int rotationX, int rotationY) {
        if (view instanceof TextureView){
            return rotateTextureView((TextureView) view, angle, rotationX, rotationY);
        }
        return false;
    }

    /**
     * Same rule as rotateView: corners are applied only to a TextureView, and any other view gives
     * false.
     */
    @Override
    public boolean setViewCorner(View view, int corner) {
        if (view instanceof TextureView){
            return setTextureViewCorner((TextureView) view, corner);
        }
        return false;
    }

    /**
     * A new SurfaceView is created on every call, even when the stream is already playing, because
     * the running playback is moved onto the fresh view. The view is returned only when the SDK
     * accepts the update or the start; otherwise the result is null.
     */
    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int mode) {
        Tools.log(logTag, "setupRemoteVideo:" + remoteStream.getStreamId());
        SurfaceView remoteView = createRendererView(context);
        // Set on every call, so the play state of any stream started here is reported through
        // playerCallback.
        ZegoPlayerController.getInstance().setPlayerCallback(playerCallback);

        // A missing id counts as not playing. The map only ever holds true, so containsKey alone
        // decides this.
        boolean isAlreadyPlaying = playingStreams.containsKey(remoteStream.getStreamId()) ? playingStreams.get(remoteStream.getStreamId()) : false;
        if (isAlreadyPlaying) { // 当前已经在拉流
            return ZegoSdk.getInstance().getLiveRoom().updatePlayView(remoteStream.getStreamId(), remoteView) ? remoteView : null;
        } else {
            // The view mode is set right after the start call whatever its result, with mode 2
            // mapped to SDK mode 0 and every other mode to 1.
            boolean result = ZegoPlayerController.getInstance().startPlaying(remoteStream.getStreamId(), remoteView);
            if (mode == 2) { // 使用FIT模式
                ZegoVideoController.getInstance().setPlayViewMode(0, remoteStream.getStreamId());
            } else { // 使用FILL模式
                ZegoVideoController.getInstance().setPlayViewMode(1, remoteStream.getStreamId());
            }
            // Marked as playing only when the start is accepted, so a refused start is tried again
            // by the next call for this id instead of going down the update path.
            if (result) {
                playingStreams.put(remoteStream.getStreamId(), true);
            }
            return result ? remoteView : null;
        }
    }

    /**
     * Same flow as the three-argument overload, plus view mirroring. Mirroring is applied on both
     * the update path and the start path and does not affect the returned view.
     */
    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int mode, boolean isMirror) {
        Tools.log(logTag, "setupRemoteVideo:" + remoteStream.getStreamId());
        SurfaceView remoteView = createRendererView(context);
        ZegoPlayerController.getInstance().setPlayerCallback(playerCallback);

        boolean isAlreadyPlaying = playingStreams.containsKey(remoteStream.getStreamId()) ? playingStreams.get(remoteStream.getStreamId()) : false;
        if (isAlreadyPlaying) { // 当前已经在拉流
            boolean updateResult = ZegoSdk.getInstance().getLiveRoom().updatePlayView(remoteStream.getStreamId(), remoteView);
            // Mirroring is set after the update, whether or not the update succeeded.
            ZegoSdk.getInstance().getLiveRoom().enableViewMirror(isMirror, remoteStream.getStreamId());
            return updateResult ? remoteView : null;
        } else {
            boolean result = ZegoPlayerController.getInstance().startPlaying(remoteStream.getStreamId(), remoteView);
            if (mode == 2) { // 使用FIT模式
                ZegoVideoController.getInstance().setPlayViewMode(0, remoteStream.getStreamId());
            } else { // 使用FILL模式
                ZegoVideoController.getInstance().setPlayViewMode(1, remoteStream.getStreamId());
            }
            ZegoSdk.getInstance().getLiveRoom().enableViewMirror(isMirror, remoteStream.getStreamId());
            if (result) {
                playingStreams.put(remoteStream.getStreamId(), true);
            }
            return result ? remoteView : null;
        }
    }

    /**
     * TextureView variant. Unlike the SurfaceView overloads, it returns the new view whatever the
     * update or start result. A refused start still leaves the id out of playingStreams, so the
     * next call tries to start again.
     */
    @Override
    public View setupRemoteVideo2(Context context, RemoteStream remoteStream, int mode, boolean isMirror) {
        Tools.log(logTag, "setupRemoteVideo:" + remoteStream.getStreamId());
        ZegoPlayerController.getInstance().setPlayerCallback(playerCallback);
        boolean isAlreadyPlaying = playingStreams.containsKey(remoteStream.getStreamId()) ? playingStreams.get(remoteStream.getStreamId()) : false;
        View remoteView = createTextureView(context);
        if (isAlreadyPlaying) { // 当前已经在拉流
            // The update result is not checked here; only the mirror setting follows.
            ZegoSdk.getInstance().getLiveRoom().updatePlayView(remoteStream.getStreamId(), (TextureView) remoteView);
            ZegoSdk.getInstance().getLiveRoom().enableViewMirror(isMirror, remoteStream.getStreamId());
        } else {
            boolean result = ZegoPlayerController.getInstance().startPlaying(remoteStream.getStreamId(), (TextureView) remoteView);
            if (mode == 2) { // 使用FIT模式
                ZegoVideoController.getInstance().setPlayViewMode(0, remoteStream.getStreamId());
            } else { // 使用FILL模式
                ZegoVideoController.getInstance().setPlayViewMode(1, remoteStream.getStreamId());
            }
            ZegoSdk.getInstance().getLiveRoom().enableViewMirror(isMirror, remoteStream.getStreamId());
            if (result) {
                playingStreams.put(remoteStream.getStreamId(), true);
            }
        }
        return remoteView;
    }

    /**
     * Fills its parent in a RelativeLayout. Used by both setupRemoteVideo overloads and by
     * startPreview.
     */
    @Override
    protected SurfaceView createRendererView(Context context) {
        Tools.log(logTag, "createRendererView");
        SurfaceView surfaceView = new SurfaceView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        surfaceView.setLayoutParams(layoutParams);
        surfaceView.setVisibility(View.VISIBLE);
        return surfaceView;
    }

    /**
     * Stops level reporting, logs out, stops every playback, then uninitializes and releases the
     * SDK. It then forgets the playing ids, so a later setup starts playback again instead of
     * updating a stopped one, and releases the player if init created it.
     */
    @Override
    public void destroy() {
        Tools.log(logTag, "destroy");
        ZegoSoundLevelMonitor.getInstance().stop();
        ZegoSdk.getInstance().logoutRoom();
        ZegoSdk.getInstance().stopAllPlaying();
        ZegoSdk.getInstance().unInitSdk();
        ZegoSdk.getInstance().release();
        playingStreams.clear();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Starts SDK setup. The result arrives asynchronously in onInitSDK, so joinChannel should wait
     * for onInitSuccess; otherwise it reports onInitFailure(1000).
     */
    @Override
    public void init() {
        // These static settings, together with the config strings below, are applied before
        // initSdk is called.
        ZegoSdk.getInstance().setSdkContext(userId, cachePath, null, cacheSize, context);
        if (musicQuality) {
            ZegoLiveRoom.setConfig("prep_high_pass_filter=false");
            ZegoLiveRoom.setConfig("audio_profile=high");
        }
        // Set on every init, independent of musicQuality.
        ZegoLiveRoom.setConfig("camera_orientation_mode=auto");
        Tools.log(logTag, "camera_orientation_mode=auto");
        ZegoSdk.getInstance().initSdk(appId, appSign, false, new IZegoInitSDKCompletionCallback() {
            @Override
            public void onInitSDK(int errorCode) {
                if (errorCode == 0) {
                    Tools.log(logTag, "initSDK-success");
                    if (liveManagerListener != null) { // 初始化成功
                        liveManagerListener.onInitSuccess();
                    }
                } else {
                    Tools.log(logTag, "initSDK-fail:" + errorCode);
                    if (liveManagerListener != null) { // 初始化失败
                        liveManagerListener.onInitFailure(errorCode);
                    }
                }
                // The player and the audio device mode are set after both success and failure, so
                // mediaPlayer is assigned once this callback has run, whatever the error code.
                mediaPlayer = MediaPlayer.getInstance();
                // 进房间声音声音模式，直播改成这个模式
                ZegoLiveRoom.setAudioDeviceMode(6);
            }
        });
    }

    /**
     * Requires an initialized SDK. It applies the audio settings, logs into the room with the
     * token, and reports the outcome from the login completion callback.
     */
    @Override
    public void joinChannel() {
        Tools.log(logTag, "joinChannel");
        boolean initStatus = ZegoSdk.getInstance().isInitialized();
        if (initStatus) {
            // Audio
            applyAudioConfig();
            boolean loginZegoRoom = ZegoSdk.getInstance().loginRoom(zegoToken, roomId, 2, new IZegoLoginCompletionCallback() {
                @Override
                public void onLoginCompletion(int errCode, ZegoStreamInfo[] zegoStreamInfos) {
                    Tools.log(logTag, "loginZegoRoom:" + errCode + ",zegoStreamInfos:" + zegoStreamInfos.length);
                    // The room callback is attached only once login completes, even on a failed
                    // login. Streams already in the room arrive in zegoStreamInfos instead.
                    ZegoSdk.getInstance().setRoomCallback(roomCallback);
                    if (errCode == 0) {
                        if (liveManagerListener != null) {  // 登陆成功
                            liveManagerListener.onJoinChannelSuccess();
                        }
                        // 开启音量回调
                        ZegoSoundLevelMonitor.getInstance().setCallback(soundLevelCallback);
                        ZegoSoundLevelMonitor.getInstance().start();
                        // Live events from ZegoSdk are passed through unchanged with their type
                        // and info map.
                        ZegoSdk.getInstance().setLiveEventListener(new LiveEventListener() {
                            @Override
                            public void onLiveEvent(int type, HashMap<String, String> info) {
                                if (liveManagerListener != null) {
                                    liveManagerListener.onLiveEvent(type, info);
                                }
                            }
                        });
                        // Streams present at login are reported the same way as added streams,
                        // through onUserJoined.
                        for (ZegoStreamInfo zegoStreamInfo : zegoStreamInfos) {
                            RemoteStream remoteStream = new RemoteStream();
                            remoteStream.setUserId(zegoStreamInfo.userID);
                            String[] zegoStreamId = zegoStreamInfo.streamID.split("-");
                            // Here mp4 and media streams are marked with video allowed, and flags
                            // a branch does not set keep RemoteStream's defaults.
                            if (zegoStreamId[1].equals("1")) {
                                remoteStream.setAllowAudio(true);
                                remoteStream.setAllowVideo(false);
                                remoteStream.setScreenShare(true);
                                remoteStream.setAuxStream(false);
                            } else if (zegoStreamId[1].equals("10")) {
                                remoteStream.setAllowAudio(true);
                                remoteStream.setAllowVideo(false);
                                remoteStream.setScreenShare(false);
                                remoteStream.setAuxStream(true);
                            } else if (zegoStreamId[1].equals("2")) {
                                remoteStream.setAllowAudio(true);
                                remoteStream.setAllowVideo(true);
                                remoteStream.setMp4Stream(true);
                            } else if (zegoStreamId[1].equals("3")) {
                                remoteStream.setAllowAudio(true);
                                remoteStream.setAllowVideo(true);
                                remoteStream.setMp4Stream(false);
                                remoteStream.setMediaStream(true);
                            } else {
                                remoteStream.setLocal(false);
                                remoteStream.setAllowAudio(true);
                                remoteStream.setAllowVideo(true);
                                remoteStream.setScreenShare(false);
                                remoteStream.setAuxStream(false);
                                remoteStream.setRole(getRoleInt(zegoStreamId[2]));
                            }
                            // The stream id is set after classification, for every kind.
                            remoteStream.setStreamId(zegoStreamInfo.streamID);
                            liveManagerListener.onUserJoined(remoteStream);
                        }
                    } else {               // 登陆失败
                        if (liveManagerListener != null) {
                            liveManagerListener.onJoinFailure(1001);
                        }
                    }
                }
            });

            // A false return means the login request was not accepted, and it is reported with the
            // same code 1001 as a failed login completion.
            if (!loginZegoRoom) {
                if (liveManagerListener != null) {
                    liveManagerListener.onJoinFailure(1001);
                }
            }
        } else {
            // 初始化失败
            if (liveManagerListener != null) {
                // Without initialization no login is attempted.
                liveManagerListener.onInitFailure(1000);
            }
        }
    }

    /**
     * Stops only the local preview; room logout and stopping playback happen in destroy.
     */
    @Override
    public void leaveChannel() {
        Tools.log(logTag, "leaveChannel");
        ZegoStreamController.getInstance().stopPreview();
    }

    @Override
    public void enableLocalAudio(boolean enabled) {
        Tools.log(logTag, "enableLocalAudio:" + enabled);
        ZegoVideoController.getInstance().enableMic(enabled);
    }

    @Override
    public void enableLocalVideo(boolean enabled) {
        Tools.log(logTag, "enableLocalVideo:" + enabled);
        ZegoVideoController.getInstance().enableCamera(enabled);
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean isMirror) {
        Tools.log(logTag, "setRemoteVideoMirrorMode:" + isMirror);
    }

    @Override
    public void setLocalVideoMirrorMode(boolean isMirror) {
        Tools.log(logTag, "setLocalVideoMirrorMode:" + isMirror);
        ZegoSdk.getInstance().getLiveRoom().enablePreviewMirror(isMirror);
    }

    @Override
    public void setAppOrientation(int orientation) {
        Tools.log(logTag, "setAppOrientation:" + orientation);
        // Orientation 1 or 3 sets portrait to false and any other value sets it to true; the next
        // one-argument setResolution then uses that order for width and height.
        portrait = orientation != 1 && orientation != 3;
        ZegoVideoController.getInstance().setAppOrientation(orientation);
    }

    @Override
    public int enableDualStreamMode(boolean enable) {
        return 0;
    }

    @Override
    public int setRemoteVideoStream(String userId, int type) {
        return 0;
    }

    /**
     * Plays url in the given view and republishes it as an auxiliary stream. Returns true once
     * playback was requested and false on any exception.
     */
    @Override
    public boolean startPlay(View view, String url, boolean looping, CCStreamPlayerCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("platform", 1);
            // Reads the audio and video flags that setResolution stores, the same way startPublish
            // does.
            json.put("audio", ZegoVideoController.getInstance().getStreamParams().get("audio"));
            json.put("video", ZegoVideoController.getInstance().getStreamParams().get("video"));
            boolean isLocalMp4Video = isMp4File(url);
            // With own id u1-0-5-x, an mp4 url gives u1-2-5-x and any other url gives u1-3-5-x,
            // matching the 2 (mp4) and 3 (media) kinds that onStreamUpdated decodes.
            final String[] zegoStreamId = streamId.split("-");
            final String playStreamId = zegoStreamId[0] + (isLocalMp4Video ? "-2-" : "-3-") + zegoStreamId[2] + "-" + zegoStreamId[3];
            // Non-mp4 media starts auxiliary publishing at once. Mp4 files wait for onSize, and
            // both kinds publish again once the size is known.
            if (!isLocalMp4Video) {
                ZegoStreamController.getInstance().startAuxPublishing(playStreamId, "", 0, json.toString(), 1);
            }
            mediaPlayer.play(view, url, looping, callback, new MediaPlayer.SizeCallback() {
                @Override
                public void onSize(int width, int height) {

                    // The aux video size is set before publishing, so the stream uses the width
                    // and height the player reports.
                    ZegoVideoController.getInstance().setAuxVideoSize(width, height);
                    ZegoStreamController.getInstance().startAuxPublishing(playStreamId, "", 0, json.toString(), 1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Building the JSON or starting playback threw, e.g. before init completes or for an
            // own stream id of fewer than four parts.
            return false;
        }
        return true;
    }

    @Override
    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void resumePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.resume();
        }
    }

    /**
     * Stops playback and then the auxiliary publish started by startPlay; does nothing before init
     * has created the player.
     */
    @Override
    public void stopPlay() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            ZegoStreamController.getInstance().stopAuxPublishing();
        }
    }

    /**
     * renderMode 2 maps to preview mode 0 and any other value to 1, the same mapping as for remote
     * views. The mode is set before the preview starts on the new SurfaceView.
     */
    @Override
    public SurfaceView startPreview(Context context, int renderMode) {
        Tools.log(logTag, "startPreview:renderMode=" + renderMode);
        SurfaceView localView = createRendererView(context);
        if (renderMode == 2) {
            ZegoVideoController.getInstance().setPreviewViewMode(0);
        } else {
            ZegoVideoController.getInstance().setPreviewViewMode(1);
        }
        ZegoStreamController.getInstance().startPreview(localView);
        return localView;
    }

    /**
     * TextureView counterpart of startPreview; the returned view can be rotated and given corners.
     */
    @Override
    public View startPreview2(Context context, int renderMode) {
        Tools.log(logTag, "startPreview:renderMode=" + renderMode);
        if (renderMode == 2) {
            ZegoVideoController.getInstance().setPreviewViewMode(0);
        } else {
            ZegoVideoController.getInstance().setPreviewViewMode(1);
        }
        TextureView localView = createTextureView(context);
        ZegoStreamController.getInstance().startPreview(localView);
        return localView;
    }

    @Override
    public void stopPreview() {
        Tools.log(logTag, "stopPreview");
        ZegoStreamController.getInstance().stopPreview();
    }

    /**
     * Publishes under the own streamId with extra info built from the stream params that
     * setResolution stores. The boolean result is only logged; the outcome arrives through
     * publisherCallback.
     */
    @Override
    public void startPublish() {
        Tools.log(logTag, "startPublish");
        try {
            ZegoStreamController.getInstance().setPublisherCallback(publisherCallback);
            JSONObject json = new JSONObject();
            json.put("platform", 1);
            json.put("audio", ZegoVideoController.getInstance().getStreamParams().get("audio"));
            json.put("video", ZegoVideoController.getInstance().getStreamParams().get("video"));
            boolean startPublishResult = ZegoStreamController.getInstance().startPublishing(streamId, "", 0, json.toString());
            Tools.log(logTag, "startPublish:" + startPublishResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPublish() {
        Tools.log(logTag, "stopPublish");
        ZegoStreamController.getInstance().stopPublishing();
    }

    @Override
    public void muteRemoteAudioStream(RemoteStream remoteStream, boolean play) {
        Tools.log(logTag, "muteRemoteAudioStream:" + remoteStream.getStreamId() + "-" + play);
        ZegoVideoController.getInstance().muteRemoteAudio(remoteStream.getStreamId(), play);
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream remoteStream, boolean play) {
        Tools.log(logTag, "muteRemoteVideoStream:" + remoteStream.getStreamId() + "-" + play);
        ZegoVideoController.getInstance().muteRemoteVideo(remoteStream.getStreamId(), play);
    }

    /**
     * Stops playback and drops the id, so a later setupRemoteVideo for the same stream starts it
     * anew instead of updating the view.
     */
    @Override
    public void stopRemoteVideo(RemoteStream remoteStream) {
        Tools.log(logTag, "stopRemoteVideo");
        ZegoPlayerController.getInstance().stopPlaying(remoteStream.getStreamId());
        if (playingStreams.containsKey(remoteStream.getStreamId())) {
            playingStreams.remove(remoteStream.getStreamId());
        }
    }

    /**
     * Requests the opposite of the tracked camera and flips frontCamera only if the SDK accepts,
     * so a failed switch leaves the tracked state unchanged.
     */
    @Override
    public boolean switchCamera() {
        Tools.log(logTag, "switchCamera:" + frontCamera);
        boolean switchResult = ZegoVideoController.getInstance().setFrontCamera(!frontCamera);
        if (switchResult) {
            frontCamera = !frontCamera;
        } else {
            Log.e("switchCamera", "error: -90001");
        }
        return switchResult;
    }

    @Override
    public boolean setCameraType(boolean front) {
        // frontCamera follows a camera the SDK accepts, so a later switchCamera toggles from it.
        boolean result = ZegoVideoController.getInstance().setFrontCamera(front);
        if (result) {
            frontCamera = front;
        }
        return result;
    }

    /**
     * Uses the orientation last set by setAppOrientation, which is portrait by default.
     */
    @Override
    public void setResolution(int videoResolution) {
        setResolution(videoResolution, portrait);
    }

    /**
     * Maps a height value to a ZegoResolution index, sets size, frame rate and bitrate, and
     * records audio and video as enabled. For 480 in portrait: index 1, width widths[1], height
     * heights[1], 15 fps and 500 * 1000 = 500000 for the bitrate.
     */
    @Override
    public void setResolution(int videoResolution, boolean portraitFlag) {
        Tools.log(logTag, "setResolution:" + videoResolution);
        int resolutionIndex = 0;
        // Values other than 240, 480, 720 and 1080 keep index 0, the same size as 720, while
        // bitrateForHeight gives them 250.
        switch (videoResolution) {
            case 240:
                resolutionIndex = 2;
                break;
            case 480:
                resolutionIndex = 1;
                break;
            case 720:
                resolutionIndex = 0;
                break;
            case 1080:
                resolutionIndex = 3;
                break;
        }
        // In portrait the widths entry comes first; otherwise the two entries trade places, so
        // landscape 480 passes heights[1] then widths[1].
        if (portraitFlag) {
            ZegoVideoController.getInstance().setVideoResolution(ZegoResolution.widths[resolutionIndex], ZegoResolution.heights[resolutionIndex]);
        } else {
            ZegoVideoController.getInstance().setVideoResolution(ZegoResolution.heights[resolutionIndex], ZegoResolution.widths[resolutionIndex]);
        }
        ZegoVideoController.getInstance().setFps(maxFps);
        int bitrate = bitrateForHeight(videoResolution);
        ZegoVideoController.getInstance().setBitrate(bitrate * 1000);
        // startPublish and startPlay read the audio and video entries back from these params into
        // their extra-info JSON.
        HashMap<String, Boolean> paramInfo = new HashMap<>();
        paramInfo.put("audio", true);
        paramInfo.put("video", true);
        ZegoVideoController.getInstance().setStreamParams(paramInfo);
    }

    /**
     * Returns the bitrate in thousands, which the caller multiplies by 1000. Unlisted heights keep
     * the initial 250.
     */
    private int bitrateForHeight(int height) {
        int bitrate = 250;
        switch (height) {
            case 240:
                bitrate = 250;
                break;
            case 480:
                bitrate = 500;
                break;
            case 720:
                bitrate = 800;
                break;
            case 1080:
                bitrate = 2000;
                break;
        }
        return bitrate;
    }

    @Override
    public String getStreamId() {
        return streamId;
    }

    @Override
    public void setVideoMirrorMode(int mode) {
        ZegoSdk.getInstance().getLiveRoom()
                .setVideoMirrorMode(mode, 0);
    }

    @Override
    public void setVolume(int volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume);
        }
    }

    /**
     * -1 means no player exists yet, that is, before init completes.
     */
    @Override
    public long mediaPlayerDuration() {
        return mediaPlayer != null?mediaPlayer.getDuration():-1;
    }

    @Override
    public long mediaPlayerCurrentPosition() {
        return mediaPlayer != null?mediaPlayer.getCurrentPosition():-1;
    }

    @Override
    public void seekToPlayer(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Like stopPlay, but closes the player before stopping the auxiliary publish.
     */
    @Override
    public void closePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.close();
            ZegoStreamController.getInstance().stopAuxPublishing();
        }
    }

    /**
     * Called from joinChannel before login and acts only when musicQuality is set. It sets a
     * 128000 audio bitrate with one channel, turns off AGC and echo cancellation when a headset is
     * detected, and applies fixed device mode, latency mode and AV config values.
     */
    private void applyAudioConfig() {
        // 音乐音质模式下的音频配置
        if(musicQuality){
            ZegoLiveRoom.setAudioDeviceMode(6);
            ZegoLiveRoom.requireHardwareEncoder(true);
            ZegoSdk.getInstance().getLiveRoom().setAudioBitrate(128000);
            ZegoSdk.getInstance().getLiveRoom().setLatencyMode(4);
            ZegoSdk.getInstance().getLiveRoom().setAudioChannelCount(1);
            ZegoSdk.getInstance().getLiveRoom().enableAECWhenHeadsetDetected(false);
            ZegoSdk.getInstance().getLiveRoom().enableAGC(false);
            ZegoSdk.getInstance().getLiveRoom().setAVConfig(new ZegoAvConfig(2));
        }
    }

    /**
     * Compares the three characters after the last dot with mp4, ignoring case. For clip.MP4 the
     * dot is at 4, 4 + 4 = 8 fits the length of 8, and substring(5, 8) is MP4, so the result is
     * true. a.mp fails the length check and gives false, as does null.
     */
    private boolean isMp4File(String url) {
        boolean isMp4Video = false;
        if (url != null) {
            int lastIndex = url.lastIndexOf(".");
            if (lastIndex + 4 <= url.length()) {
                String videoFlag = url.substring(lastIndex + 1, lastIndex + 4);
                if (videoFlag.equalsIgnoreCase("mp4")) {
                    isMp4Video = true;
                }
            }
        }
        return isMp4Video;
    }
}
