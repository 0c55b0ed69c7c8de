package live.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import bean.RemoteStream;
import bean.SoundLevel;
import bean.StreamQuality;

/** README example: an Agora live manager for one room, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveExample {
    @Test
    public void liveInARoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch inRoom = new CountDownLatch(1);
        CCStreamCallback callback = new CCStreamCallback() {
            public void onInitSuccess() { System.out.println("engine ready"); }
            public void onInitFailure(int code) { System.out.println("init failed: " + code); }
            public void onJoinChannelSuccess() { System.out.println("in the room"); inRoom.countDown(); }
            public void onJoinFailure(int code) { System.out.println("join failed: " + code); }
            public void onPublishSuccess(String streamId) { System.out.println("publishing as " + streamId); }
            public void onUserJoined(RemoteStream stream) { System.out.println("joined: " + stream); }
            public void onUserOffline(RemoteStream stream, boolean own) { System.out.println("left: " + stream); }
            // the rest are not needed here
            public void onRemoteStreamSuccess(String streamId) { }
            public void onRemoteStreamFailure(String streamId, int code, String msg) { }
            public void onPublishFailure(String streamId, int code, String msg) { }
            public void onDisconnect() { }
            public void onReconnect() { }
            public void onTryToConnection() { }
            public void onPlayQuality(String streamId, StreamQuality quality) { }
            public void onPublishQuality(StreamQuality quality) { }
            public void onSoundLevelUpdate(List<SoundLevel> levels) { }
            public void onCaptureSoundLevelUpdate(SoundLevel level) { }
            public void onLiveEvent(int type, HashMap<String, String> info) { }
        };

        CCStreamInfo info = new CCStreamInfo("room-101", "user-7", 1, false);
        info.setAgoraInfo(new CCStreamInfo.AgoraInfo("example-app-id", 7, "example-token", 0, null, false));
        BaseLiveManager manager = new AgoraLiveManager(context, info, callback);
        manager.init();
        manager.joinChannel();
        inRoom.await(5, TimeUnit.SECONDS);
        SurfaceView preview = manager.startPreview(context, 2);
        System.out.println("preview view: " + preview);
        manager.startPublish();
        manager.leaveChannel();
        manager.destroy();
    }
}
