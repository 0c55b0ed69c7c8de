/*
 * Builds a SaasPlayer for one stream address and prints every trace event's type and message. It
 * then hands the player a surface and a new native info object, and prints whether getPlayerInfo
 * returns one.
 */
package player;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** README example: a SaasPlayer over the native player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerExample {
    @Test
    public void play() {
        SaasPlayer player = new SaasPlayer(RuntimeEnvironment.getApplication(), "https://media.example/lesson.m3u8");
        player.setTraceListener(e -> System.out.println("trace " + e.getType() + ": " + e.getMessage()));
        player.setSurface(new Surface(new SurfaceTexture(1)));
        player.setNativeInfo(new com.aliyun.player.nativeclass.PlayerInfo());
        System.out.println("player info set: " + (player.getPlayerInfo() != null));
    }
}
