package trtc.live;

import android.content.Context;
import android.view.View;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** README example: a TRTC live manager for one room, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrtcLiveExample {
    @Test
    public void liveInARoom() {
        Context context = RuntimeEnvironment.getApplication();
        // The room client's callback; this one prints what the manager reports.
        CCStreamCallback callback = new RecordingCallback() {
            @Override
            protected void record(String event) { System.out.println(event); }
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
