package app.live;

import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import java.util.HashMap;

/**
 * Capture and view settings: view modes, mic and camera, orientation, the encoder's size, frame rate
 * and bitrate (kept in one config and applied whole), the aux stream's size, which remote streams'
 * audio and video play, and the camera in use. The stream params are the audio and video flags
 * published with the streams' extra info.
 */
public class ZegoVideoController {
    private static ZegoVideoController instance;

    private final ZegoAvConfig avConfig = new ZegoAvConfig(2);
    private HashMap<String, Boolean> streamParams = new HashMap<>();

    public static synchronized ZegoVideoController getInstance() {
        if (instance == null) {
            instance = new ZegoVideoController();
        }
        return instance;
    }

    private static ZegoLiveRoom liveRoom() {
        return ZegoSdk.getInstance().getLiveRoom();
    }

    /** mode 0 fits the video in the view, 1 fills it. */
    public void setPlayViewMode(int mode, String streamId) {
        liveRoom().setViewMode(mode, streamId);
    }

    public void setPreviewViewMode(int mode) {
        liveRoom().setPreviewViewMode(mode);
    }

    public void enableMic(boolean enable) {
        liveRoom().enableMic(enable);
    }

    public void enableCamera(boolean enable) {
        liveRoom().enableCamera(enable);
    }

    public void setAppOrientation(int orientation) {
        liveRoom().setAppOrientation(orientation);
    }

    public HashMap<String, Boolean> getStreamParams() {
        return streamParams;
    }

    public void setStreamParams(HashMap<String, Boolean> streamParams) {
        this.streamParams = streamParams;
    }

    public void setAuxVideoSize(int width, int height) {
        ZegoAvConfig auxConfig = new ZegoAvConfig(2);
        auxConfig.setVideoEncodeResolution(width, height);
        liveRoom().setAVConfig(auxConfig, ZegoStreamController.getInstance().getAuxChannel());
    }

    /** play true plays the stream's audio, false mutes it. */
    public void muteRemoteAudio(String streamId, boolean play) {
        liveRoom().activateAudioPlayStream(streamId, play);
    }

    /** play true plays the stream's video, false mutes it. */
    public void muteRemoteVideo(String streamId, boolean play) {
        liveRoom().activateVideoPlayStream(streamId, play);
    }

    public boolean setFrontCamera(boolean front) {
        return liveRoom().setFrontCam(front);
    }

    public void setVideoResolution(int width, int height) {
        avConfig.setVideoEncodeResolution(width, height);
        liveRoom().setAVConfig(avConfig);
    }

    public void setFps(int fps) {
        avConfig.setVideoFPS(fps);
        liveRoom().setAVConfig(avConfig);
    }

    /** In bits a second. */
    public void setBitrate(int bitrate) {
        avConfig.setVideoBitrate(bitrate);
        liveRoom().setAVConfig(avConfig);
    }
}
