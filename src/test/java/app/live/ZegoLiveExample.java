package app.live;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.SurfaceView;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** README example: a Zego live manager for one room, over the SDK stand-in; it also plays a file into the room. */
@RunWith(RobolectricTestRunner.class)
public class ZegoLiveExample {
    @Test
    public void liveInARoom() {
        Context context = RuntimeEnvironment.getApplication();
        // The room client's callback (and the player's); this one prints what the manager reports.
        RecordingCallback callback = new RecordingCallback() {
            @Override
            protected void record(String event) { System.out.println(event); }
        };

        // the stream id is "user-kind-role-x": kind 0 is a camera stream
        CCStreamInfo info = new CCStreamInfo("room-101", "user-7", 1, false);
        info.setZegoInfo(new CCStreamInfo.ZegoInfo("example-token", "user7-0-1-main", 101L, new byte[]{1, 2, 3}));
        BaseLiveManager manager = new ZegoLiveManager(context, info, callback);
        manager.init();
        runFor(0); // the SDK answers on the main looper
        manager.joinChannel();
        runFor(0);
        SurfaceView preview = manager.startPreview(context, 2);
        System.out.println("preview view: " + preview);
        manager.setResolution(720);
        manager.startPublish();
        runFor(3000);

        // Robolectric's media player needs to be told what the file holds: 4 s, ready after 10 ms
        String song = "http://127.0.0.1/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(4000, 10));
        manager.startPlay(null, song, false, callback); // plays it into the room as user7-3-1-main
        runFor(4010);
        manager.closePlayer();
        manager.leaveChannel();
        manager.destroy();
    }

    private static void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
