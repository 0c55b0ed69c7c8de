/*
 * Robolectric tests drive ZegoLiveManager against the room SDK object held by ZegoSdk. They check
 * both the events the manager reports to a RecordingCallback and the settings the SDK object
 * records, read back with get. Tests build a manager through manager or joined, often add peer
 * rooms that publish streams, and advance the main looper with idle, because SDK answers arrive
 * there. The recorder's next returns events in order. tearDown destroys the manager and logs peers
 * out, so rooms and the SDK singleton don't carry over into the next test.
 */
package app.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import bean.RemoteStream;

@RunWith(RobolectricTestRunner.class)
public class ZegoLiveManagerTest {
    /**
     * Stream ids read user-kind-role-suffix: OWN is user u1, kind 0, role 1, and the manager
     * builds its file stream ids from it, such as u1-3-1-a and u1-2-1-a below.
     */
    private static final String OWN = "u1-0-1-a";
    /**
     * Role 0 is what isPresenterStream accepts in the first test.
     */
    private static final String TEACHER = "u9-0-0-a";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every peer room is kept here so tearDown can log it out.
     */
    private final List<ZegoLiveRoom> peers = new ArrayList<>();
    private final RecordingCallback recorder = new RecordingCallback();
    private ZegoLiveManager manager;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the manager and stores it for tearDown but leaves init and join to the caller; an
     * appId of 0 or an empty token forces the failures tested below.
     */
    private ZegoLiveManager manager(String room, String token, long appId) {
        CCStreamInfo info = new CCStreamInfo(room, "u1", 1, false);
        info.setZegoInfo(new CCStreamInfo.ZegoInfo(token, OWN, appId, new byte[]{1, 2}));
        manager = new ZegoLiveManager(context, info, recorder);
        return manager;
    }

    /**
     * Consumes the init and joined events, so a test's next read is whatever followed the join.
     */
    private ZegoLiveManager joined(String room) {
        manager(room, "token", 7).init();
        idle(0);
        manager.joinChannel();
        idle(0);
        assertEquals("init", recorder.next());
        assertEquals("joined", recorder.next());
        return manager;
    }

    /** Another user in the room, publishing the streams on channels 0, 1, ... */
    private ZegoLiveRoom peer(String room, String... streams) {
        // A second SDK object logs into the same room as user u9 and publishes each stream on its
        // index as channel.
        ZegoLiveRoom peer = new ZegoLiveRoom();
        peers.add(peer);
        peer.setUser("u9", "u9");
        peer.initSDK(9, new byte[]{9}, code -> { });
        // initSDK and loginRoom answer on the main looper, so each step needs an idle before the
        // next.
        idle(0);
        peer.setCustomToken("token");
        peer.loginRoom(room, 2, (code, list) -> { });
        idle(0);
        for (int i = 0; i < streams.length; i++) peer.startPublishing(streams[i], "", 0, "{}", i);
        idle(0);
        return peer;
    }

    private static ZegoLiveRoom sdk() {
        return ZegoSdk.getInstance().getLiveRoom();
    }

    @After
    public void tearDown() {
        // destroy also shuts down the shared SDK, as the first test checks, so each test starts
        // with a fresh engine.
        if (manager != null) manager.destroy();
        for (ZegoLiveRoom peer : peers) peer.logoutRoom();
    }

    @Test
    public void initJoinReportsTheStreamsInTheRoomAndDestroyLogsOut() {
        // The peer publishes before the manager joins, so its streams are reported right after the
        // join, in publish order.
        peer("room-join", TEACHER, "u9-1-0-b");
        joined("room-join");
        assertEquals("auto", ZegoLiveRoom.getSdkSetting("camera_orientation_mode"));
        assertEquals("userJoined " + TEACHER, recorder.next());
        assertEquals("userJoined u9-1-0-b", recorder.next());
        RemoteStream teacher = recorder.joined.get(0);
        RemoteStream screen = recorder.joined.get(1);
        assertTrue(teacher.isPresenterStream() && teacher.hasVideo() && "u9".equals(teacher.getUserId()));
        assertTrue(screen.isScreenStream() && !screen.isPresenterStream());
        assertEquals("room-join", sdk().getRoomId());

        // The engine is held so that, after destroy, the test can check it left the room and that
        // ZegoSdk now hands out a new object.
        ZegoLiveRoom engine = sdk();
        manager.destroy();
        assertNull(engine.getRoomId());
        assertFalse(ZegoSdk.getInstance().isInitialized());
        assertNotSame(engine, sdk());
    }

    @Test
    public void initAndJoinFailures() {
        // joinChannel before init fails at once with 1000, with no looper turn.
        manager("room-fail", "token", 7).joinChannel();
        assertEquals("initFailure 1000", recorder.next());
        // appId 0 fails init asynchronously with the SDK's app error.
        manager("room-fail", "token", 0).init();
        idle(0);
        assertEquals("initFailure " + ZegoLiveRoom.ERR_INIT_APP, recorder.next());

        // An empty token passes init but fails the join with 1001.
        manager("room-fail", "", 7).init();
        idle(0);
        manager.joinChannel();
        idle(0);
        assertEquals("init", recorder.next());
        assertEquals("joinFailure 1001", recorder.next());
        // A null room gives the same 1001, reported without an idle after the join.
        manager(null, "token", 7).init();
        idle(0);
        manager.joinChannel();
        assertEquals("init", recorder.next());
        assertEquals("joinFailure 1001", recorder.next());
    }

    @Test
    public void roomUpdatesConnectionAndSoundLevelsReachTheCallback() {
        joined("room-updates");
        // Three streams: the presenter, a kind 2 stream with role 5, and an id with only two
        // parts.
        ZegoLiveRoom peer = peer("room-updates", TEACHER, "u9-2-5-m", "u9-1");
        assertEquals("userJoined " + TEACHER, recorder.next());
        assertEquals("userJoined u9-2-5-m", recorder.next());
        assertEquals("userJoined u9-1", recorder.next());
        RemoteStream mp4 = recorder.joined.get(1);
        // Kind 2 is an inserted video file; role 5 reads back as -1.
        assertTrue(mp4.isInterCutVideo() && !mp4.isInterCutAudio() && mp4.getUserRole() == -1);
        // Stopping channels 1 and 2 reports each stream offline, with false as the event's second
        // field.
        peer.stopPublishing(1);
        peer.stopPublishing(2);
        idle(0);
        assertEquals("userOffline u9-2-5-m false", recorder.next());
        assertEquals("userOffline u9-1 false", recorder.next());

        // The manager's room callback is taken from the SDK object and called directly; temp
        // broken, reconnect and disconnect map to tryToConnection, reconnect and disconnect.
        IZegoRoomCallback room = (IZegoRoomCallback) sdk().get("roomCallback");
        room.onTempBroken(1, "room-updates");
        room.onReconnect(0, "room-updates");
        room.onDisconnect(2, "room-updates");
        assertEquals("tryToConnection", recorder.next());
        assertEquals("reconnect", recorder.next());
        assertEquals("disconnect", recorder.next());

        // Once the teacher's stream plays, 200 ms later the recorder holds sound levels keyed by
        // user id and a capture level with an empty key.
        manager.setupRemoteVideo(context, recorder.joined.get(0), 1);
        idle(200);
        assertEquals("u9=0.0 ", recorder.levels);
        assertEquals("=0.0", recorder.captureLevel);
    }

    @Test
    public void previewAndPublish() {
        joined("room-publish");
        // Mode 2 from startPreview reaches the SDK as 0, and mode 1 from startPreview2 as 1.
        SurfaceView surface = manager.startPreview(context, 2);
        assertSame(surface, sdk().get("previewView"));
        assertEquals(0, sdk().get("previewViewMode"));
        assertEquals(true, sdk().get("preview"));
        View texture = manager.startPreview2(context, 1);
        assertSame(texture, sdk().get("previewView"));
        assertEquals(1, sdk().get("previewViewMode"));
        manager.stopPreview();
        assertEquals(false, sdk().get("preview"));

        manager.setResolution(720);
        manager.startPublish();
        idle(0);
        assertEquals("published " + OWN, recorder.next());
        // The published stream carries extra info with platform 1 and both audio and video on.
        assertEquals("{\"platform\":1,\"audio\":true,\"video\":true}", sdk().get("extraInfo:0"));
        // One SDK quality cycle later, a single publish quality event arrives.
        idle(ZegoLiveRoom.QUALITY_CYCLE_MS);
        assertEquals("publish 0/0 48.0/800.0", recorder.next());
        manager.stopPublish();
        assertNull(sdk().getPublished(0));
    }

    @Test
    public void publishFailsOutsideTheRoom() {
        // Init without a join: publishing fails asynchronously with the not-in-room error for OWN.
        manager("room-out", "token", 7).init();
        idle(0);
        manager.startPublish();
        idle(0);
        assertEquals("init", recorder.next());
        assertEquals("publishFailure " + OWN + " " + ZegoLiveRoom.ERR_NOT_IN_ROOM, recorder.next());
    }

    @Test
    public void remoteVideoPlaysInTheReturnedViewAndMuteFlagsMeanPlay() {
        // The SDK object inside ZegoSdk is swapped for one that refuses the first
        // startPlayingStream, so a refused start returns null and the next call starts afresh.
        ReflectionHelpers.setField(ZegoSdk.getInstance(), "liveRoom", new ZegoLiveRoom() {
            int starts; // the engine refuses the first start; the next one is a new start
            @Override public boolean startPlayingStream(String id, View view) {
                return starts++ > 0 && super.startPlayingStream(id, view);
            }
        });
        peer("room-remote", TEACHER);
        joined("room-remote");
        RemoteStream teacher = recorder.joined.get(0);
        // Skips the teacher's userJoined event.
        recorder.next();
        manager.setResolution(480);

        // The refused start gives null; the second call returns the SurfaceView the SDK plays
        // into, with mode 2 passed as 0.
        assertNull(manager.setupRemoteVideo(context, teacher, 2));
        SurfaceView first = manager.setupRemoteVideo(context, teacher, 2);
        assertSame(first, sdk().getPlayView(TEACHER));
        assertEquals(0, sdk().get("viewMode:" + TEACHER));
        idle(0);
        assertEquals("remote " + TEACHER, recorder.next());
        // Each further call hands the SDK a new view; the mirror flag true reaches it as
        // viewMirror.
        SurfaceView second = manager.setupRemoteVideo(context, teacher, 1, true);
        assertSame(second, sdk().getPlayView(TEACHER));
        assertEquals(true, sdk().get("viewMirror:" + TEACHER));
        View third = manager.setupRemoteVideo2(context, teacher, 1, false);
        assertSame(third, sdk().getPlayView(TEACHER));

        // As the test's name says, these flags mean play: false for audio and true for video. One
        // cycle later, a single play quality line for the teacher follows.
        manager.muteRemoteAudioStream(teacher, false);
        manager.muteRemoteVideoStream(teacher, true);
        idle(ZegoLiveRoom.QUALITY_CYCLE_MS);
        assertEquals("play " + TEACHER + " 0/0 0.0/600.0", recorder.next());

        // After stopping, setupRemoteVideo2 starts the stream again, reports remote once more and
        // passes mode 1 as 1.
        manager.stopRemoteVideo(teacher);
        assertNull(sdk().getPlayView(TEACHER));
        View again = manager.setupRemoteVideo2(context, teacher, 1, false);
        assertSame(again, sdk().getPlayView(TEACHER));
        assertEquals(1, sdk().get("viewMode:" + TEACHER));
        idle(0);
        assertEquals("remote " + TEACHER, recorder.next());

        // A stream no peer publishes fails asynchronously with the no-stream error.
        RemoteStream gone = new RemoteStream();
        gone.setStreamId("u8-0-1-x");
        manager.setupRemoteVideo(context, gone, 2);
        idle(0);
        assertEquals("remoteFailure u8-0-1-x " + ZegoLiveRoom.ERR_NO_STREAM, recorder.next());
    }

    @Test
    public void videoSettingsReachTheSdkAsMapped() {
        manager("room-video", "token", 7);
        // Each row holds the requested value, the expected width, height and kbps bitrate; the SDK
        // gets kbps times 1000 and 15 fps for each row. Example: 360 gives 720x1280 at 250 kbps.
        int[][] cases = {{480, 480, 640, 500}, {1080, 1080, 1920, 2000}, {360, 720, 1280, 250}};
        for (int[] c : cases) {
            manager.setResolution(c[0]);
            ZegoAvConfig config = (ZegoAvConfig) sdk().get("avConfig:0");
            assertEquals(c[1], config.getVideoEncodeResolutionWidth());
            assertEquals(c[2], config.getVideoEncodeResolutionHeight());
            assertEquals(c[3] * 1000, config.getVideoBitrate());
            assertEquals(15, config.getVideoFPS());
        }
        // After setAppOrientation(1), 240 gives width 320, and the SDK records orientation 1.
        manager.setAppOrientation(1);
        manager.setResolution(240);
        assertEquals(320, ((ZegoAvConfig) sdk().get("avConfig:0")).getVideoEncodeResolutionWidth());
        assertEquals(1, sdk().get("appOrientation"));

        manager.setVideoMirrorMode(2);
        assertEquals(2, sdk().get("videoMirrorMode:0"));
        manager.setLocalVideoMirrorMode(true);
        assertEquals(true, sdk().get("previewMirror"));
        // false selects the back camera and switchCamera flips to the front; both return true.
        assertTrue(manager.setCameraType(false));
        assertEquals(false, sdk().get("frontCam"));
        assertTrue(manager.switchCamera());
        assertEquals(true, sdk().get("frontCam"));
        // Turns off the SDK's mic and camera flags.
        manager.enableLocalAudio(false);
        manager.enableLocalVideo(false);
        assertEquals(false, sdk().get("mic"));
        assertEquals(false, sdk().get("camera"));
    }

    @Test
    public void startPlayPlaysTheFileAndPublishesItAsTheAuxStream() {
        String sound = "http://127.0.0.1/clip.mp3";
        String video = "http://127.0.0.1/clip.mp4";
        // Robolectric treats these as 5 s and 8 s files ready 10 ms after prepare; the third URL
        // throws IOException at setDataSource.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(5000, 10));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(8000, 10));
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/gone.mp3"), new IOException("gone"));
        // The array lets the create listener hand out the shadow of the manager's player for the
        // volume check.
        ShadowMediaPlayer[] shadows = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadows[0] = shadow);
        joined("room-play");
        // -1 before any file is prepared.
        assertEquals(-1, manager.mediaPlayerDuration());

        // A sound file is published on channel 1 right away, as kind 3 with OWN's user, role and
        // suffix.
        assertTrue(manager.startPlay(new SurfaceView(context), sound, false, recorder));
        assertEquals("u1-3-1-a", sdk().getPublished(1));
        idle(10);
        assertEquals("prepared", recorder.next());
        assertEquals(5000, manager.mediaPlayerDuration());
        // 1000 ms played, then 500 ms paused, so the position stays 1000. Seeking to 4000 leaves
        // 1000 ms of the 5000 ms file, so completion follows idle(1000).
        idle(1000);
        manager.pausePlay();
        idle(500);
        assertEquals(1000, manager.mediaPlayerCurrentPosition());
        manager.seekToPlayer(4000);
        manager.resumePlay();
        manager.setVolume(50);
        // Volume 50 reaches Android's player as 0.5.
        assertEquals(0.5f, shadows[0].getLeftVolume(), 0);
        idle(1000);
        assertEquals("completion", recorder.next());
        // stopPlay unpublishes channel 1, and the position reads -1 again.
        manager.stopPlay();
        assertNull(sdk().getPublished(1));
        assertEquals(-1, manager.mediaPlayerCurrentPosition());

        // Gives the next player a 640x360 video, so a size gets reported.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        manager.startPlay(new TextureView(context), video, true, recorder);
        // A video file is published only once prepared, as kind 2, with channel 1's encode width
        // taken from the video's 640.
        assertNull(sdk().getPublished(1));
        idle(10);
        assertEquals("prepared", recorder.next());
        assertEquals("u1-2-1-a", sdk().getPublished(1));
        assertEquals(640, ((ZegoAvConfig) sdk().get("avConfig:1")).getVideoEncodeResolutionWidth());
        manager.closePlayer();
        assertNull(sdk().getPublished(1));

        // The IOException from setDataSource comes back synchronously as playerError -1.
        manager.startPlay(null, "http://127.0.0.1/gone.mp3", false, recorder);
        assertEquals("playerError -1", recorder.next());
    }
}
