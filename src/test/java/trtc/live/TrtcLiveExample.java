package trtc.live;

import android.content.Context;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;

import bean.RemoteStream;
import bean.SoundLevel;
import bean.StreamQuality;

/** README example: a TRTC live manager for one room, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrtcLiveExample {
    @Test
    public void liveInARoom() {
        Context context = RuntimeEnvironment.getApplication();
        CCStreamCallback callback = new CCStreamCallback() {
            public void onInitSuccess() { System.out.println("engine ready"); }
            public void onInitFailure(int code) { System.out.println("init failed: " + code); }
            public void onJoinChannelSuccess() { System.out.println("in the room"); }
            public void onJoinFailure(int code) { System.out.println("join failed: " + code); }
            // the rest are not needed here
            public void onPublishSuccess(String streamId) { }
            public void onUserJoined(RemoteStream stream) { }
            public void onUserOffline(RemoteStream stream, boolean own) { }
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
        // The room client knows the live id; the stream id becomes "<liveId>-<userId>".
        LiveIdProvider liveIdProvider = () -> "live-55";

        CCStreamInfo info = new CCStreamInfo("room-101", "user-7", 1, false);
        info.setTrtcInfo(new CCStreamInfo.TrtcInfo(1400000001, "example-secret"));
        BaseLiveManager manager = new TrtcLiveManager(context, info, true, callback, liveIdProvider);
        manager.init();
        manager.joinChannel();
        ShadowLooper.idleMainLooper(); // the engine answers on the main thread
        manager.setResolution(720);
        View preview = manager.startPreview2(context, 2);
        System.out.println("preview view: " + preview);
        manager.startPublish();
        manager.stopPublish();
        manager.leaveChannel();
        manager.destroy();
    }
}
