/*
 * Tests AgoraLiveManager through the engine wrapper its worker thread owns. Helpers build managers
 * for a room and uid, read the private worker field by reflection, and inspect the values the
 * wrapper records under string keys such as "preview", "localCanvas" or "remoteCanvas:32".
 * RecordingCallback turns each callback into an event string, read in order with next() or polled.
 * Every manager created is kept in a list and destroyed after each test. Some engine effects land
 * on the worker thread after the call returns, so a polling await helper waits for them.
 */
package live.agora;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Outline;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import bean.RemoteStream;
import rtc.RtcEngineWrapper;

@RunWith(RobolectricTestRunner.class)
public class AgoraLiveManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<AgoraLiveManager> managers = new ArrayList<>();

    /**
     * Gives the manager the user id "u" plus uid and the Agora uid itself, and registers it for
     * destroyAll; it does not call init.
     */
    private AgoraLiveManager manager(String room, int uid, RecordingCallback recorder) {
        CCStreamInfo info = new CCStreamInfo(room, "u" + uid, 1, false);
        info.setAgoraInfo(new CCStreamInfo.AgoraInfo("app-1", uid, "token", 0, null, false));
        AgoraLiveManager manager = new AgoraLiveManager(context, info, recorder);
        managers.add(manager);
        return manager;
    }

    /**
     * Consumes the "init" and "joined" events, so a caller's next() starts with whatever follows
     * the join.
     */
    private AgoraLiveManager joined(String room, int uid, RecordingCallback recorder) throws Exception {
        AgoraLiveManager manager = manager(room, uid, recorder);
        manager.init();
        manager.joinChannel();
        assertEquals("init", recorder.next());
        assertEquals("joined", recorder.next());
        return manager;
    }

    /**
     * Reaches the private worker field so tests can check whether the thread is alive and get its
     * engine.
     */
    private static AgoraWorkerThread worker(AgoraLiveManager manager) throws Exception {
        Field field = AgoraLiveManager.class.getDeclaredField("worker");
        field.setAccessible(true);
        return (AgoraWorkerThread) field.get(manager);
    }

    private static RtcEngineWrapper engine(AgoraLiveManager manager) throws Exception {
        return worker(manager).getRtcEngine();
    }

    /**
     * Polls up to 250 times, 20 ms apart (about five seconds), then asserts once more so a timeout
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(condition.getAsBoolean());
    }

    private static void assertCanvas(View view, Object canvas, int renderMode, int mirrorMode) {
        assertSame(view, ((VideoCanvas) canvas).view);
        assertEquals(renderMode, ((VideoCanvas) canvas).renderMode);
        assertEquals(mirrorMode, ((VideoCanvas) canvas).mirrorMode);
    }

    /**
     * This also calls destroy a second time on managers that a test has already destroyed.
     */
    @After
    public void destroyAll() {
        for (AgoraLiveManager manager : managers) manager.destroy();
    }

    @Test
    public void initStartsTheEngineDestroyStopsItAndInitAgainBuildsAFreshOne() throws Exception {
        RecordingCallback recorder = new RecordingCallback();
        AgoraLiveManager manager = joined("room-init", 1, recorder);
        AgoraWorkerThread first = worker(manager);

        // After destroy the worker thread has stopped and its engine has left the channel. The
        // joinChannel that follows reports nothing, since the next recorded event is "init".
        manager.destroy();
        assertFalse(first.isAlive());
        assertNull(first.getRtcEngine().getChannel());
        manager.joinChannel();

        manager.init();
        assertEquals("init", recorder.next());
        // init after destroy builds a new worker and does not restart the stopped one.
        assertNotSame(first, worker(manager));
        manager.joinChannel();
        assertEquals("joined", recorder.next());
        assertEquals("room-init", engine(manager).getChannel());
    }

    @Test
    public void joinReportsTheEngineEventsAndLeaveLeavesTheRecordedChannel() throws Exception {
        RecordingCallback a = new RecordingCallback();
        RecordingCallback b = new RecordingCallback();
        AgoraLiveManager first = joined("room-join", 11, a);
        // A second join while already in the room reports "joined" again. poll does not wait, so
        // the event is already queued when joinChannel returns.
        first.joinChannel();
        assertEquals("joined", a.events.poll());

        AgoraLiveManager second = joined("room-join", 12, b);
        // Each side learns of the other: b of uid 11 already present, a of newcomer 12.
        assertEquals("userJoined 11", b.next());
        assertEquals("userJoined 12", a.next());
        assertTrue(a.joined.get(0).hasVideo() && !a.joined.get(0).isPresenterStream());

        EngineEventHub hub = worker(first).getEventHub();
        // Quality for uid 0 is reported as "publish tx/rx". Any other uid is reported as "play uid
        // tx/rx", so 12 with 3 and 4 gives "play 12 3/4".
        hub.defaultHandler.onNetworkQuality(0, 1, 2);
        hub.defaultHandler.onNetworkQuality(12, 3, 4);
        assertEquals("publish 1/2 0.0/0.0", a.next());
        assertEquals("play 12 3/4 0.0/0.0", a.next());

        // The leave reaches a as an offline event for 12 and clears the channel on second's
        // engine.
        second.leaveChannel();
        assertEquals("userOffline 12 false", a.next());
        assertNull(engine(second).getChannel());
    }

    @Test
    public void previewShowsTheLocalCanvasUntilStoppedAndPublishReportsTheUid() throws Exception {
        RecordingCallback recorder = new RecordingCallback();
        AgoraLiveManager manager = manager("room-preview", 21, recorder);
        manager.init();
        RtcEngineWrapper engine = engine(manager);

        // Mirror mode 3 shows up on the local canvas as 2, and mode 0 further down shows up as 1.
        manager.setVideoMirrorMode(3);
        SurfaceView surface = manager.startPreview(context, 2);
        // startPreview returns before the engine flags preview on, so the test polls for it.
        await(() -> Boolean.TRUE.equals(engine.get("preview")));
        assertCanvas(surface, engine.get("localCanvas"), 2, 2);
        assertEquals(0, ((VideoCanvas) engine.get("localCanvas")).uid);

        // stopPreview turns off local audio as well as the preview.
        manager.stopPreview();
        assertEquals(false, engine.get("preview"));
        assertEquals(false, engine.get("localAudio"));

        manager.setVideoMirrorMode(0);
        View texture = manager.startPreview2(context, 1);
        await(() -> Boolean.TRUE.equals(engine.get("preview")));
        assertTrue(texture instanceof TextureView);
        assertCanvas(texture, engine.get("localCanvas"), 1, 1);

        // stopPublish also stops the preview. startPublish without a join still reports the
        // manager's uid 21. "init" comes first because it was never read.
        manager.stopPublish();
        assertEquals(false, engine.get("preview"));
        manager.startPublish();
        assertEquals("init", recorder.next());
        assertEquals("published 21", recorder.next());
    }

    @Test
    public void remoteVideoAttachesACanvasForTheStreamAndControlsReachTheEngine() throws Exception {
        RecordingCallback a = new RecordingCallback();
        AgoraLiveManager manager = joined("room-remote", 31, a);
        joined("room-remote", 32, new RecordingCallback());
        assertEquals("userJoined 32", a.next());
        RemoteStream stream = a.joined.get(0);
        RtcEngineWrapper engine = engine(manager);

        // Remote canvases are keyed by remote uid. The two-argument form gives mirror 0, the flag
        // true gives 1 and false gives 2, and each setup reports "remote 32".
        assertCanvas(manager.setupRemoteVideo(context, stream, 2), engine.get("remoteCanvas:32"), 2, 0);
        assertEquals("remote 32", a.next());
        assertCanvas(manager.setupRemoteVideo(context, stream, 1, true), engine.get("remoteCanvas:32"), 1, 1);
        assertEquals("remote 32", a.next());
        View texture = manager.setupRemoteVideo2(context, stream, 2, false);
        assertTrue(texture instanceof TextureView);
        assertCanvas(texture, engine.get("remoteCanvas:32"), 2, 2);
        assertEquals("remote 32", a.next());

        // The muted flag the engine records is the inverse of the argument passed.
        manager.muteRemoteAudioStream(stream, false);
        manager.muteRemoteVideoStream(stream, true);
        assertEquals(true, engine.get("remoteAudioMuted:32"));
        assertEquals(false, engine.get("remoteVideoMuted:32"));
        manager.enableLocalAudio(false);
        manager.enableLocalVideo(false);
        assertEquals(false, engine.get("localAudio"));
        assertEquals(false, engine.get("localVideo"));
        // The uid is passed as a string; the call returns 0 and records stream type 1.
        assertEquals(0, manager.setRemoteVideoStream("32", 1));
        assertEquals(1, engine.get("remoteVideoStreamType:32"));
        assertEquals(0, manager.enableDualStreamMode(false));
        assertEquals(false, engine.get("dualStreamMode"));
    }

    @Test
    public void resolutionMirrorCameraAndViewShape() throws Exception {
        AgoraLiveManager manager = manager("room-video", 41, new RecordingCallback());
        manager.init();
        RtcEngineWrapper engine = engine(manager);
        // Each pair is a height and an index into AgoraConfig.resolutions. 360 is in no other pair
        // and lands on index 0, the same as 720.
        int[][] heightToIndex = {{1080, 3}, {720, 0}, {480, 1}, {240, 2}, {360, 0}};
        for (int[] c : heightToIndex) {
            manager.setResolution(c[0]);
            // Dimensions are compared by identity with the array entry, so the encoder must hold
            // that very object.
            await(() -> engine.get("encoder") != null
                    && ((VideoEncoderConfiguration) engine.get("encoder")).dimensions == AgoraConfig.resolutions[c[1]]);
        }

        // Modes 1 and 2 reach both the encoder and the local mirror unchanged;
        // setLocalVideoMirrorMode(true) sets the local mirror to 1.
        manager.setVideoMirrorMode(1);
        assertEquals(1, ((VideoEncoderConfiguration) engine.get("encoder")).mirrorMode);
        assertEquals(1, engine.get("localMirrorMode"));
        manager.setVideoMirrorMode(2);
        assertEquals(2, ((VideoEncoderConfiguration) engine.get("encoder")).mirrorMode);
        assertEquals(2, engine.get("localMirrorMode"));
        manager.setLocalVideoMirrorMode(true);
        assertEquals(1, engine.get("localMirrorMode"));

        // The camera starts at the front: switchCamera moves it to the back, and
        // setCameraType(true) brings it back to the front.
        assertTrue(manager.switchCamera());
        assertEquals(false, engine.get("frontCamera"));
        assertTrue(manager.setCameraType(true));
        assertEquals(true, engine.get("frontCamera"));

        // Laying the view out gives it bounds, so the outline provider has a size to work with.
        TextureView view = new TextureView(context);
        view.layout(0, 0, 160, 90);
        assertTrue(manager.rotateView(view, 90, 0, 180));
        assertEquals(90f, view.getRotation(), 0);
        assertEquals(180f, view.getRotationY(), 0);
        // setViewCorner installs an outline with the given radius and turns on clipping to it.
        assertTrue(manager.setViewCorner(view, 12));
        Outline outline = new Outline();
        view.getOutlineProvider().getOutline(view, outline);
        assertTrue(view.getClipToOutline());
        assertEquals(12f, outline.getRadius(), 0);
    }

    @Test
    public void anEngineErrorFailsOnlyAJoinTheEngineHasNotConfirmed() throws Exception {
        RecordingCallback recorder = new RecordingCallback();
        // A null room name makes the engine reject the join with ERR_INVALID_CHANNEL_NAME,
        // reported as joinFailure; a retry fails the same way.
        CCStreamInfo noRoom = new CCStreamInfo(null, "u51", 1, false);
        noRoom.setAgoraInfo(new CCStreamInfo.AgoraInfo("app-1", 51, "token", 0, null, false));
        AgoraLiveManager manager = new AgoraLiveManager(context, noRoom, recorder);
        managers.add(manager);
        manager.init();
        manager.joinChannel();
        assertEquals("init", recorder.next());
        assertEquals("joinFailure " + RtcEngineWrapper.ERR_INVALID_CHANNEL_NAME, recorder.next());
        manager.joinChannel();
        assertEquals("joinFailure " + RtcEngineWrapper.ERR_INVALID_CHANNEL_NAME, recorder.next());

        RecordingCallback other = new RecordingCallback();
        AgoraLiveManager inRoom = joined("room-error", 52, other);
        // An engine error after a confirmed join fails nothing, and a further joinChannel still
        // reports "joined".
        worker(inRoom).getEventHub().defaultHandler.onError(17);
        inRoom.joinChannel();
        assertEquals("joined", other.next());
    }
}
