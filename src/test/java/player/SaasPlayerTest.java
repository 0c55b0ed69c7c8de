/*
 * Checks that SaasPlayer passes its constructor source, surface and info object unchanged to the
 * native player, which is read from BasePlayer's private field. A demuxer trace raised by the
 * native side goes first to the app's listener and then becomes the native source.
 */
package player;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.aliyun.player.nativeclass.JniSaasPlayer;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.nativeclass.PlayerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import info.TraceEvent;
import info.TraceType;

@RunWith(RobolectricTestRunner.class)
public class SaasPlayerTest {
    /**
     * Reads the private nativePlayer field of BasePlayer by reflection.
     */
    private static NativePlayerBase nativeOf(BasePlayer player) throws Exception {
        Field f = BasePlayer.class.getDeclaredField("nativePlayer");
        f.setAccessible(true);
        return (NativePlayerBase) f.get(player);
    }

    @Test
    public void sourceSurfaceAndInfoReachTheNativePlayer() throws Exception {
        SaasPlayer player = new SaasPlayer(RuntimeEnvironment.getApplication(), "http://v/1.m3u8");
        NativePlayerBase nat = nativeOf(player);
        assertTrue(nat instanceof JniSaasPlayer);
        assertEquals("http://v/1.m3u8", nat.getSource());
        assertNotNull(((JniSaasPlayer) nat).getNativeListener());

        Surface surface = new Surface(new SurfaceTexture(1));
        player.setSurface(surface);
        assertSame(surface, nat.getSurface());
        PlayerInfo info = new PlayerInfo();
        player.setNativeInfo(info);
        assertSame(info, player.getPlayerInfo());
    }

    @Test
    public void demuxerTraceReachesListenerFirstThenReplacesSource() throws Exception {
        SaasPlayer player = new SaasPlayer(RuntimeEnvironment.getApplication(), "src");
        NativePlayerBase nat = nativeOf(player);
        List<String> seen = new ArrayList<>();
        player.setTraceListener(e -> seen.add(e.getMessage() + "@" + nat.getSource()));

        // Fetches the listener the player registered on the native side, so the test can raise
        // events as the native player would.
        Player2.TraceListener fromNative = nat.getListener(Player2.TraceListener.class);
        fromNative.onTrace(new TraceEvent(TraceType.DemuxerTraceID, "trace-7"));
        // The listener saw "src", so it runs before the source is replaced by the trace message.
        assertEquals("[trace-7@src]", seen.toString());
        assertEquals("trace-7", nat.getSource());

        // Without an app listener the demuxer trace still replaces the source.
        player.setTraceListener(null);
        fromNative.onTrace(new TraceEvent(TraceType.DemuxerTraceID, "trace-8"));
        assertEquals("trace-8", nat.getSource());
    }
}
