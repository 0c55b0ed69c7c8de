/*
 * Tests TrtcLiveManager against the shared RoomEngine, whose recorded values are read back by key,
 * and drops that engine after each test. Join results reach the recorder through the main looper,
 * so tests idle it before checking them. Managers use room "room-1", user "u9", secret "secret"
 * and a live id provider returning "L1".
 */
package trtc.live;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Outline;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import bean.RemoteStream;
import engine.EncoderParams;
import engine.RenderParams;
import engine.RoomEngine;
import engine.RoomParams;

@RunWith(RobolectricTestRunner.class)
public class TrtcLiveManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordingCallback recorder = new RecordingCallback();

    /**
     * sdkAppId 0 makes the engine refuse entry; music selects audio quality 3 instead of 2;
     * useLiveId makes the stream id "L1-u9".
     */
    private TrtcLiveManager manager(int sdkAppId, boolean music, boolean useLiveId) {
        CCStreamInfo info = new CCStreamInfo("room-1", "u9", 1, music);
        info.setTrtcInfo(new CCStreamInfo.TrtcInfo(sdkAppId, "secret"));
        return new TrtcLiveManager(context, info, useLiveId, recorder, () -> "L1");
    }

    private TrtcLiveManager started() {
        TrtcLiveManager manager = manager(1400, false, false);
        manager.init();
        return manager;
    }

    /**
     * Returns the same shared instance the manager takes in init.
     */
    private RoomEngine engine() { return RoomEngine.sharedInstance(context); }

    private RenderParams render(String name) { return (RenderParams) engine().get(name); }

    private static void assertRender(RenderParams params, int fillMode, int mirrorType) {
        assertEquals(fillMode, params.fillMode);
        assertEquals(mirrorType, params.mirrorType);
    }

    @After
    public void dropEngine() { RoomEngine.destroySharedInstance(); }

    @Test
    public void initTakesTheSharedEngineAndReportsSuccess() {
        // Before init, startPreview returns null and startPublish sets no role.
        TrtcLiveManager manager = manager(1400, false, false);
        assertNull(manager.startPreview(context, 2));
        manager.startPublish();
        assertNull(engine().get("role"));

        manager.init();
        assertEquals("[init]", recorder.events.toString());
        // The muted flags recorded are the inverse of the enable arguments.
        manager.enableLocalAudio(false);
        manager.enableLocalVideo(true);
        assertEquals(true, engine().get("localAudioMuted"));
        assertEquals(false, engine().get("localVideoMuted"));
    }

    @Test
    public void joinEntersTheRoomAsTheCallerAndLeaveAndDestroyExit() {
        TrtcLiveManager manager = manager(1400, false, true);
        manager.init();
        manager.joinChannel();
        RoomParams room = engine().getRoom();
        assertEquals(1400, room.sdkAppId);
        assertEquals("u9", room.userId);
        assertEquals("secret", room.secretKey);
        assertEquals("room-1", room.roomId);
        // Joining enters as role 21; startPublish switches to 20 and stopPublish back to 21.
        assertEquals(21, room.role);
        assertEquals("L1-u9", room.streamId);
        // "joined" is posted to the main looper, so it is recorded only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("[init, joined]", recorder.events.toString());

        // A join while already in the room reports "joined" at once and keeps the same RoomParams
        // object, without entering again.
        manager.joinChannel();
        assertEquals("[init, joined, joined]", recorder.events.toString());
        assertSame(room, engine().getRoom());

        // Leave and destroy each clear the room. A later join builds new params, and init after
        // destroy makes joining possible again.
        manager.leaveChannel();
        assertNull(engine().getRoom());
        manager.joinChannel();
        assertNotSame(room, engine().getRoom());
        manager.destroy();
        assertNull(engine().getRoom());
        manager.init();
        manager.joinChannel();
        assertNotNull(engine().getRoom());
    }

    @Test
    public void aRefusedEntryReportsFailureAndTheNextJoinTriesAgain() {
        // With sdkAppId 0 the entry is refused with 4001 and reported as joinFailure. The room
        // stays null, and the next join tries again.
        TrtcLiveManager manager = manager(0, false, false);
        manager.init();
        manager.joinChannel();
        ShadowLooper.idleMainLooper();
        manager.joinChannel();
        ShadowLooper.idleMainLooper();
        assertEquals("[init, joinFailure 4001, joinFailure 4001]", recorder.events.toString());
        assertNull(engine().getRoom());
    }

    @Test
    public void previewStartsOnTheChosenCameraWithTheRenderParams() {
        TrtcLiveManager manager = started();
        // The returned SurfaceView sits inside the TXCloudVideoView handed to the engine. The
        // defaults give the front camera, render mode 2 as fill mode 1 with mirror type 2, and
        // audio quality 2.
        SurfaceView surface = manager.startPreview(context, 2);
        assertSame(surface, ((TXCloudVideoView) engine().get("preview")).surfaceView);
        assertEquals(true, engine().get("frontCamera"));
        assertRender(render("localRenderParams"), 1, 2);
        assertEquals(2, engine().get("audioQuality"));

        manager.setLocalVideoMirrorMode(true);
        assertRender(render("localRenderParams"), 1, 1);
        // stopPreview clears the preview view and turns off local audio.
        manager.stopPreview();
        assertNull(engine().get("preview"));
        assertEquals(false, engine().get("localAudio"));

        // With the back camera chosen before preview, mirror mode 3 gives mirror type 2, render
        // mode 1 gives fill mode 0, and the music flag gives audio quality 3.
        TrtcLiveManager music = manager(1400, true, false);
        music.init();
        music.setCameraType(false);
        music.setVideoMirrorMode(3);
        View view = music.startPreview2(context, 1);
        assertSame(view, engine().get("preview"));
        assertEquals(false, engine().get("frontCamera"));
        assertRender(render("localRenderParams"), 0, 2);
        assertEquals(3, engine().get("audioQuality"));
    }

    @Test
    public void publishSwitchesTheRole() {
        TrtcLiveManager manager = started();
        manager.startPublish();
        assertEquals(20, engine().get("role"));
        manager.stopPublish();
        assertEquals(21, engine().get("role"));
    }

    @Test
    public void remoteVideoStartsTheViewWithItsRenderParamsAndControlsReachIt() {
        TrtcLiveManager manager = started();
        RemoteStream stream = new RemoteStream();
        stream.setUid("u5");

        // Remote views and render params are keyed by uid and stream type 0. Render mode 2 gives
        // fill 1, render mode 1 gives fill 0, the mirror flag true gives 1 and false gives 2.
        SurfaceView surface = manager.setupRemoteVideo(context, stream, 2);
        assertSame(surface, ((TXCloudVideoView) engine().get("remoteView:u5:0")).surfaceView);
        assertEquals(1, render("remoteRenderParams:u5:0").fillMode);
        surface = manager.setupRemoteVideo(context, stream, 1, true);
        assertSame(surface, ((TXCloudVideoView) engine().get("remoteView:u5:0")).surfaceView);
        assertRender(render("remoteRenderParams:u5:0"), 0, 1);
        View view = manager.setupRemoteVideo2(context, stream, 2, false);
        assertSame(view, engine().get("remoteView:u5:0"));
        assertRender(render("remoteRenderParams:u5:0"), 1, 2);

        manager.setRemoteVideoMirrorMode(stream, true);
        assertEquals(1, render("remoteRenderParams:u5:0").mirrorType);
        // The muted flags recorded are the inverse of the arguments; stopRemoteVideo removes the
        // remote view.
        manager.muteRemoteAudioStream(stream, false);
        manager.muteRemoteVideoStream(stream, true);
        assertEquals(true, engine().get("remoteAudioMuted:u5"));
        assertEquals(false, engine().get("remoteVideoMuted:u5"));
        manager.stopRemoteVideo(stream);
        assertNull(engine().get("remoteView:u5:0"));
    }

    @Test
    public void resolutionSendsItsCodeAndBitrateAndOrientationResendsThem() {
        TrtcLiveManager manager = started();
        // Each row is height, resolution code and bitrate, and the frame rate is 15 in every row.
        // 360 gives the same 114 and 2000 as 1080.
        int[][] heightCodeBitrate = {{240, 56, 250}, {480, 62, 600}, {720, 112, 1200}, {1080, 114, 2000}, {360, 114, 2000}};
        for (int[] c : heightCodeBitrate) {
            manager.setResolution(c[0]);
            EncoderParams params = (EncoderParams) engine().get("encoderParams");
            assertEquals(c[1], params.resolution);
            assertEquals(c[2], params.bitrate);
            assertEquals(15, params.frameRate);
        }
        Object sent = engine().get("encoderParams");
        // setAppOrientation sends a new EncoderParams object that keeps the last resolution code,
        // 114.
        manager.setAppOrientation(1);
        assertNotSame(sent, engine().get("encoderParams"));
        assertEquals(114, ((EncoderParams) engine().get("encoderParams")).resolution);
    }

    @Test
    public void viewShapeActsOnACloudViewsInnerViewOnly() {
        TrtcLiveManager manager = started();
        // startPreview2 returns a TXCloudVideoView; rotation and corner radius land on its inner
        // TextureView.
        TXCloudVideoView view = (TXCloudVideoView) manager.startPreview2(context, 2);
        TextureView inner = view.getVideoView();
        inner.layout(0, 0, 160, 90);
        assertTrue(manager.rotateView(view, 90, 0, 180));
        assertEquals(90f, inner.getRotation(), 0);
        assertEquals(180f, inner.getRotationY(), 0);
        assertTrue(manager.setViewCorner(view, 12));
        Outline outline = new Outline();
        inner.getOutlineProvider().getOutline(inner, outline);
        assertEquals(12f, outline.getRadius(), 0);

        // A plain TextureView is refused: both calls return false and leave it unrotated and
        // unclipped.
        TextureView other = new TextureView(context);
        assertFalse(manager.rotateView(other, 90, 0, 0));
        assertFalse(manager.setViewCorner(other, 12));
        assertEquals(0f, other.getRotation(), 0);
        assertFalse(other.getClipToOutline());
    }
}
