package com.bokecc.common.stream;

import android.content.Context;
import android.graphics.Outline;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

import java.util.List;

import bean.RemoteStream;

/**
 * One live-streaming back end (Agora, TRTC or Zego) for one room. Results go to the
 * CCStreamCallback the manager was built with. Video fill mode 2 means fit, other values fill.
 */
public abstract class BaseLiveManager {

    protected CCStreamCallback liveManagerListener;

    protected abstract SurfaceView createRendererView(Context context);

    public abstract void init();

    public abstract void joinChannel();

    public abstract void leaveChannel();

    public abstract void destroy();

    public abstract String getStreamId();

    public abstract int enableDualStreamMode(boolean enabled);

    public abstract void enableLocalAudio(boolean enabled);

    public abstract void enableLocalVideo(boolean enabled);

    /** play true plays the remote audio, false mutes it. */
    public abstract void muteRemoteAudioStream(RemoteStream remoteStream, boolean play);

    /** play true plays the remote video, false mutes it. */
    public abstract void muteRemoteVideoStream(RemoteStream remoteStream, boolean play);

    public abstract void setRemoteVideoMirrorMode(RemoteStream remoteStream, boolean mirror);

    public abstract int setRemoteVideoStream(String uid, int streamType);

    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int videoFillMode);

    public abstract SurfaceView setupRemoteVideo(Context context, RemoteStream remoteStream, int videoFillMode,
                                                 boolean mirror);

    public abstract View setupRemoteVideo2(Context context, RemoteStream remoteStream, int videoFillMode,
                                           boolean mirror);

    public abstract void stopRemoteVideo(RemoteStream remoteStream);

    public abstract SurfaceView startPreview(Context context, int videoFillMode);

    public abstract View startPreview2(Context context, int videoFillMode);

    public abstract void stopPreview();

    public abstract void startPublish();

    public abstract void stopPublish();

    public abstract boolean switchCamera();

    public abstract boolean setCameraType(boolean front);

    public abstract void setLocalVideoMirrorMode(boolean mirror);

    public abstract void setVideoMirrorMode(int mode);

    public abstract void setResolution(int height);

    public abstract void setResolution(int height, boolean flag);

    public abstract void setAppOrientation(int orientation);

    public abstract boolean rotateView(View view, int angle, int rotationX, int rotationY);

    public abstract boolean setViewCorner(View view, int corner);

    public abstract boolean startPlay(View view, String url, boolean looping, CCStreamPlayerCallback callback);

    public abstract void pausePlay();

    public abstract void resumePlay();

    public abstract void stopPlay();

    public abstract void closePlayer();

    public abstract void seekToPlayer(long msec);

    public abstract long mediaPlayerDuration();

    public abstract long mediaPlayerCurrentPosition();

    public abstract void setVolume(int volume);

    public abstract void onSpeakOffer(String to, String sdp);

    public abstract void onSpeakAnswer(String to, String sdp);

    public abstract void onSpeakIceCandidate(String to, int label, String candidate);

    public abstract void receiveSpeakPeerList(List<String> peers);

    protected TextureView createTextureView(Context context) {
        TextureView textureView = new TextureView(context);
        textureView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return textureView;
    }

    /**
     * Turns the view by angle degrees in its plane and by rotationX and rotationY degrees about
     * its axes (180 about Y mirrors it).
     */
    protected boolean rotateTextureView(TextureView textureView, int angle, int rotationX, int rotationY) {
        textureView.setRotation(angle);
        textureView.setRotationX(rotationX);
        textureView.setRotationY(rotationY);
        return true;
    }

    /** Rounds the view's corners with a radius of corner pixels. */
    protected boolean setTextureViewCorner(TextureView textureView, final int corner) {
        textureView.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), corner);
            }
        });
        textureView.setClipToOutline(true);
        return true;
    }

    /**
     * The role part of a stream id ("user-kind-role-x") as the room's role code, 0 being the
     * teacher; text that is not a number gives -1, no role.
     */
    protected int getRoleInt(String roleText) {
        try {
            return Integer.parseInt(roleText);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
