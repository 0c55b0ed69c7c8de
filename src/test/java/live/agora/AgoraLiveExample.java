/*
 * Runs one Agora live session under Robolectric, in the order init, join, preview, publish, leave,
 * destroy. The callback prints every event the manager reports and counts down a latch on
 * "joined", so the main thread can wait for the join before previewing and publishing.
 */
package live.agora;

import android.content.Context;
import android.view.SurfaceView;

import com.bokecc.common.stream.BaseLiveManager;
import com.bokecc.common.stream.CCStreamCallback;
import com.bokecc.common.stream.RecordingCallback;
import com.bokecc.common.stream.bean.CCStreamInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** README example: an Agora live manager for one room, over the engine stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AgoraLiveExample {
    @Test
    public void liveInARoom() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CountDownLatch inRoom = new CountDownLatch(1);
        // The room client's callback; this one prints what the manager reports.
        CCStreamCallback callback = new RecordingCallback() {
            @Override
            protected void record(String event) {
                System.out.println(event);
                if (event.equals("joined")) inRoom.countDown();
            }
        };

        CCStreamInfo info = new CCStreamInfo("room-101", "user-7", 1, false);
        // The Agora settings carry the app id, uid 7 and a token; the remaining arguments are 0,
        // null and false.
        info.setAgoraInfo(new CCStreamInfo.AgoraInfo("example-app-id", 7, "example-token", 0, null, false));
        BaseLiveManager manager = new AgoraLiveManager(context, info, callback);
        manager.init();
        manager.joinChannel();
        // The result of await is ignored, so a join that never arrives only delays the rest by
        // five seconds and does not fail the test.
        inRoom.await(5, TimeUnit.SECONDS);
        // Render mode 2 is passed on to the local canvas as its renderMode.
        SurfaceView preview = manager.startPreview(context, 2);
        System.out.println("preview view: " + preview);
        manager.startPublish();
        manager.leaveChannel();
        manager.destroy();
    }
}
