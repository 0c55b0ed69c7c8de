/*
 * Adapts the stream-manager base contract to a room engine. The constructor copies user, room and
 * credential data from the stream info, init fetches the shared engine and registers the room
 * listener, and joinChannel enters the room. Local settings such as mirror, render mode,
 * resolution and audio quality are kept in fields, and the two apply helpers resend them as whole
 * parameter objects whenever one changes. Publishing switches the engine role instead of opening a
 * new stream, and remote views are started per uid on stream 0. Several base methods are no-ops
 * that return 0 or false.
 */
package trtc.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.CCStreamPlayerCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.bokecc.common.utils.Tools;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.List;

import bean.RemoteStream;
import engine.EncoderParams;
import engine.RenderParams;
import engine.RoomEngine;
import engine.RoomListener;
import engine.RoomParams;

public class TrtcLiveManager extends BaseLiveManager {

    private final String tag = "TrtcLiveManager";

    private Context context;
    /**
     * When true, joinChannel sets a custom stream id built from the provider's live id and the
     * user id, so liveIdProvider must then be non-null.
     */
    private boolean useLiveId;

    private LiveIdProvider liveIdProvider;

    private String userId;
    private String roomId;
    private int role;
    private int sdkAppId;
    private String secretKey;

    /**
     * Null until init runs. Methods that call it without a check, such as enableLocalAudio or the
     * mirror setters, need init first.
     */
    private RoomEngine engine;

    //LiveManager提供的视频编码分辨率：240P（56）、480P（62）、720P（112）、1080P（114）
    private int resolution = 62;
    /**
     * Passed unchanged in every encoder update; nothing here changes it.
     */
    private int encodeMode = 0;
    private final int frameRate = 15;

    /**
     * Read only when a preview starts, so setCameraType affects the next startPreview call, not a
     * camera that is already running.
     */
    private boolean cameraFront = true;
    private boolean joined = false;
    private boolean musicQuality = false;
    private int rotation = 0;
    private boolean mirror = false;
    /**
     * Kept from the last startPreview so later render updates, such as mirror changes, keep the
     * same fill mode; the default 2 gives fill mode 1.
     */
    private int renderMode = 2;

    private int pendingMode = 0;
    private int pendingFlag = 0;

    /**
     * Requires streamInfo.getTrtcInfo() to be non-null, since the app id and secret key are read
     * from it.
     */
    public TrtcLiveManager(Context context, CCStreamInfo streamInfo, boolean useLiveId, CCStreamCallback listener, LiveIdProvider liveIdProvider) {
        this.context = context;
        this.liveManagerListener = listener;
        this.useLiveId = useLiveId;
        this.liveIdProvider = liveIdProvider;

        this.userId = streamInfo.getUserId();
        this.roomId = streamInfo.getRoomId();
        this.role = streamInfo.getRole();
        this.sdkAppId = streamInfo.getTrtcInfo().getSdkAppId();
        this.secretKey = streamInfo.getTrtcInfo().getSecretkey();
        this.musicQuality = streamInfo.isAudio_quality_music();

        Tools.log(tag, "TrtcLiveManager?userId=" + userId + "&roomId=" + roomId + "&role=" + role);
    }

    /**
     * Rebuilds the whole local render state from fields each time, so one changed setting resends
     * mirror, fill mode and rotation together. Audio quality is sent in the same call: 3 when
     * musicQuality is set and 2 otherwise.
     */
    private void applyRenderParams() {
        RenderParams renderParams = new RenderParams();
        // Mirror on maps to type 1, off to type 2.
        renderParams.mirrorType = (mirror ? 1 : 2);
        //renderMode 为 2 时使用填充模式 1，否则为 0
        if(renderMode == 2) {
            renderParams.fillMode = (1);
        } else {
            renderParams.fillMode = (0);
        }
        renderParams.rotation = (rotation);
        engine.setLocalRenderParams(renderParams);
        engine.setAudioQuality(musicQuality ? 3 : 2);
    }

    /**
     * Sends the stored resolution code with its matching bitrate; for example, code 112 is sent
     * with frame rate 15 and bitrate 1200.
     */
    private void applyEncoderParams() {
        EncoderParams encoderParams = new EncoderParams();
        encoderParams.resolution = (resolution);
        encoderParams.frameRate = (frameRate);
        encoderParams.bitrate = (bitrateFor(resolution));
        encoderParams.encodeMode = (encodeMode);
        encoderParams.adaptive = (true);
        engine.setVideoEncoderParam(encoderParams);
    }

    /**
     * Maps a resolution code to a bitrate; any unknown code falls back to 250, the same as code
     * 56.
     */
    private int bitrateFor(int code) {
        switch (code) {
            case 56: return 250;
            case 62: return 600;
            case 112: return 1200;
            case 114: return 2000;
        }
        return 250;
    }

    @Override
    protected SurfaceView createRendererView(Context context) {
        Tools.log(tag, "createRendererView");
        SurfaceView surfaceView = new SurfaceView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);
        surfaceView.setVisibility(View.VISIBLE);
        return surfaceView;
    }

    @Override
    public void destroy() {
        Tools.log(tag, "destroy");
        if (engine != null) {
            engine.exitRoom();
        }
        joined = false;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    /**
     * Here enabled means audio on, so the engine gets the inverse as its mute flag.
     */
    @Override
    public void enableLocalAudio(boolean enabled) {
        Tools.log(tag, "enableLocalAudio?enabled=" + enabled);
        engine.muteLocalAudio(!enabled);
    }

    @Override
    public void enableLocalVideo(boolean enabled) {
        Tools.log(tag, "enableLocalVideo?enabled=" + enabled);
        engine.muteLocalVideo(!enabled);
    }

    @Override
    public String getStreamId() {
        Tools.log(tag, "getStreamId");
        return userId;
    }

    @Override
    public void init() {
        engine = RoomEngine.sharedInstance(context);
        engine.setListener(roomListener);

        if (liveManagerListener != null) {
            liveManagerListener.onInitSuccess();
        }
    }

    @Override
    public void joinChannel() {
        Tools.log(tag, "joinChannel");
        // joined is set before the engine answers, so a repeat call reports success at once
        // without entering again. leaveChannel, destroy and a failed entry clear it.
        if (joined) {
            liveManagerListener.onJoinChannelSuccess();
        } else {
            joined = true;
            RoomParams params = new RoomParams();
            params.sdkAppId = sdkAppId;
            params.userId = userId;
            params.secretKey = secretKey;
            params.roomId = roomId;
            // Joins with role 21; startPublish later switches to 20 and stopPublish back to 21.
            params.role = 21;
            // Example: live id "abc" and user "u1" give stream id "abc-u1"; when useLiveId is
            // false, no stream id is set.
            if (useLiveId) {
                params.streamId = liveIdProvider.getLiveid() + "-" + userId;
            }
            engine.setEnterRoomOption(200);
            engine.enterRoom(params, 1);

            //100x100 的全透明占位图
            Bitmap bitmap = Bitmap.createBitmap(new int[100 * 100], 100, 100, Bitmap.Config.ARGB_4444);
            engine.setVideoMuteImage(bitmap, 5);
        }
    }

    /**
     * Receives the engine's answers for the entry started in joinChannel.
     */
    private RoomListener roomListener = new RoomListener() {
        @Override
        public void onEnterRoom(long result) {
            Tools.log(tag, "onEnterRoom?result=" + result);
            //进入房间结果
            if (result > 0) {
                liveManagerListener.onJoinChannelSuccess();
            } else {
                joined = false;
                liveManagerListener.onJoinFailure(4001);
            }
        }

        @Override
        public void onError(int errCode, String errMsg, Bundle extraInfo) {
            // Errors are only logged; extraInfo must be non-null because toString is called on it.
            Tools.log(tag, "onError?errCode=" + errCode + "&errMsg=" + errMsg + "&extraInfo=" + extraInfo.toString());
        }
    };

    @Override
    public void leaveChannel() {
        Tools.log(tag, "leaveChannel");
        if (engine != null) {
            engine.exitRoom();
        }
        joined = false;
    }

    /**
     * Playback is not handled by this manager, so position and duration are always 0.
     */
    @Override
    public long mediaPlayerCurrentPosition() {
        return 0;
    }

    @Override
    public long mediaPlayerDuration() {
        return 0;
    }

    /**
     * As with local audio, play true means play, so the mute flag is !play.
     */
    @Override
    public void muteRemoteAudioStream(RemoteStream remoteStream, boolean play) {
        Tools.log(tag, "muteRemoteAudioStream?uid=" + remoteStream.getUid() + "&play=" + play);
        engine.muteRemoteAudio(remoteStream.getUid(), !play);
    }

    @Override
    public void muteRemoteVideoStream(RemoteStream remoteStream, boolean play) {
        Tools.log(tag, "muteRemoteVideoStream?uid=" + remoteStream.getUid() + "&play=" + play);
        engine.muteRemoteVideoStream(remoteStream.getUid(), !play);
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
    public void receiveSpeakPeerList(List<String> list) {

    }

    @Override
    public void resumePlay() {

    }

    @Override
    public boolean rotateView(View view, int angle, int rotationX, int rotationY) {
        // Only a TXCloudVideoView, such as the one returned by startPreview2 or setupRemoteVideo2,
        // is handled: its inner video view is rotated, and any other view returns false.
        if (view instanceof TXCloudVideoView) {
            return rotateTextureView(((TXCloudVideoView)view).getVideoView(), angle, rotationX, rotationY);
        }
        return false;
    }

    @Override
    public void seekToPlayer(long msec) {

    }

    @Override
    public void setAppOrientation(int orientation) {
        Tools.log(tag, "setAppOrientation:" + orientation);
        applyEncoderParams();
    }

    @Override
    public boolean setCameraType(boolean front) {
        Tools.log(tag, "setCameraType");
        cameraFront = front;
        return false;
    }

    @Override
    public void setLocalVideoMirrorMode(boolean mirror) {
        Tools.log(tag, "setLocalVideoMirrorMode:" + mirror);
        this.mirror = mirror;
        applyRenderParams();
    }

    @Override
    public void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean mirror) {
        // Sends only a mirror type for stream 0 of the uid; no fill mode is set in this update.
        Tools.log(tag, "setRemoteVideoMirrorMode?userId=" + remoteStream.getUserId() + "&mirror=" + mirror);
        RenderParams renderParams = new RenderParams();
        renderParams.mirrorType = (mirror ? 1 : 2);
        engine.setRemoteRenderParams(remoteStream.getUid(), 0, renderParams);
    }

    @Override
    public int setRemoteVideoStream(String uid, int streamType) {
        return 0;
    }

    @Override
    public void setResolution(int height) {
        setResolution(height, true);
    }

    @Override
    public void setResolution(int height, boolean flag) {
        Tools.log(tag, "setResolution:" + height);
        //LiveManager提供的视频编码分辨率：240P（56）、480P（62）、720P（112）、1080P（114）
        switch (height) {
            case 240: resolution = 56; break;
            case 480: resolution = 62; break;
            case 720: resolution = 112; break;
            case 1080: resolution = 114; break;
        }

        applyEncoderParams();
    }

    @Override
    public void setVideoMirrorMode(int mirrortype) {
        //模式 0 和 1 开启镜像，其余关闭
        Tools.log(tag, "setVideoMirrorMode?mode=" + mirrortype);
        // Example: mode 0 or 1 gives mirrorType 1, and mode 2 gives mirrorType 2.
        mirror = mirrortype == 1 || mirrortype == 0;
        applyRenderParams();
    }

    @Override
    public boolean setViewCorner(View view, int corner) {
        // Same TXCloudVideoView rule as rotateView: the corner is applied to its inner video view,
        // and other views return false.
        if (view instanceof TXCloudVideoView) {
            return setTextureViewCorner(((TXCloudVideoView)view).getVideoView(), corner);
        }
        return false;
    }

    @Override
    public void setVolume(int volume){

    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int renderMode) {
        Tools.log(tag, "setupRemoteVideo?uid=" + remoteStream.getUid() + "&renderMode=" + renderMode);
        SurfaceView surfaceView = createRendererView(context);
        engine.startRemoteView(remoteStream.getUid(), 0, new TXCloudVideoView(surfaceView));

        RenderParams renderParams = new RenderParams();
        if(renderMode == 2) {
            renderParams.fillMode = (1);
        } else {
            renderParams.fillMode = (0);
        }
        engine.setRemoteRenderParams(remoteStream.getUid(), 0, renderParams);
        return surfaceView;
    }

    @Override
    public SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int renderMode, boolean mirror) {
        Tools.log(tag, "setupRemoteVideo?uid=" + remoteStream.getUid() + "&renderMode=" + renderMode + "&mirror=" + mirror);

        SurfaceView surfaceView = createRendererView(context);
        engine.startRemoteView(remoteStream.getUid(), 0, new TXCloudVideoView(surfaceView));

        RenderParams renderParams = new RenderParams();
        if(renderMode == 2) {
            renderParams.fillMode = (1);
        } else {
            renderParams.fillMode = (0);
        }

        if (mirror) {
            renderParams.mirrorType = 1;
        } else {
            renderParams.mirrorType = 2;
        }

        engine.setRemoteRenderParams(remoteStream.getUid(), 0, renderParams);
        return surfaceView;
    }

    @Override
    public View setupRemoteVideo2(Context context, RemoteStream remoteStream, int renderMode, boolean mirror) {
        Tools.log(tag, "setupRemoteVideo?uid=" + remoteStream.getUid() + "&renderMode=" + renderMode + "&mirror=" + mirror);

        TXCloudVideoView txCloudVideoView = new TXCloudVideoView(context);
        txCloudVideoView.addVideoView(createTextureView(context));
        engine.startRemoteView(remoteStream.getUid(), 0, txCloudVideoView);

        RenderParams renderParams = new RenderParams();
        if(renderMode == 2) {
            renderParams.fillMode = (1);
        } else {
            renderParams.fillMode = (0);
        }

        if (mirror) {
            renderParams.mirrorType = 1;
        } else {
            renderParams.mirrorType = 2;
        }

        engine.setRemoteRenderParams(remoteStream.getUid(), 0, renderParams);
        return txCloudVideoView;
    }

    @Override
    public boolean startPlay(View view, String url, boolean cdn, CCStreamPlayerCallback callback) {
        return false;
    }

    @Override
    public SurfaceView startPreview(Context context, int renderMode) {
        if (engine == null) {
            return null;
        }
        Tools.log(tag, "startPreview?renderMode=" + renderMode);

        SurfaceView surfaceView = createRendererView(context);
        engine.startLocalPreview(cameraFront, new TXCloudVideoView(surfaceView));
        this.renderMode = renderMode;
        applyRenderParams();
        return surfaceView;
    }

    @Override
    public View startPreview2(Context context, int renderMode) {
        if (engine == null) {
            return null;
        }
        Tools.log(tag, "startPreview?renderMode=" + renderMode);

        TXCloudVideoView txCloudVideoView = new TXCloudVideoView(context);
        txCloudVideoView.addVideoView(createTextureView(context));
        engine.startLocalPreview(cameraFront, txCloudVideoView);
        this.renderMode = renderMode;
        applyRenderParams();
        return txCloudVideoView;
    }

    @Override
    public void startPublish() {
        if (engine == null) {
            return;
        }
        Tools.log(tag, "startPublish");
        engine.switchRole(20);
    }

    @Override
    public void stopPlay() {

    }

    @Override
    public void stopPreview() {
        Tools.log(tag, "stopPreview");
        if (engine != null) {
            engine.stopLocalPreview();
            engine.stopLocalAudio();
        }
    }

    @Override
    public void stopPublish() {
        if (engine == null) {
            return;
        }
        Tools.log(tag, "stopPublish");
        engine.switchRole(21);
    }

    @Override
    public void stopRemoteVideo(RemoteStream remoteStream) {
        Tools.log(tag, "stopRemoteVideo?uid=" + remoteStream.getUid());
        engine.stopRemoteView(remoteStream.getUid(), 0);
    }

    @Override
    public boolean switchCamera() {
        Tools.log(tag, "switchCamera");
        engine.switchCamera();
        return false;
    }

    @Override
    public void closePlayer() {

    }
}
