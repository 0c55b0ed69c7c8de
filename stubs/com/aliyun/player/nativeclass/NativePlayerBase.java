// Stand-in for the native media player core of the vendor's player SDK (not served, native code).
// It keeps what the player hands it: the source (or trace id), the listeners, the player info and the surface.
package com.aliyun.player.nativeclass;

import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class NativePlayerBase {
    private String source;
    private PlayerInfo info;
    private Surface surface;
    private final Map<Class<?>, Object> listeners = new HashMap<>();

    public void setSource(String sourceOrTraceId) { source = sourceOrTraceId; }

    public String getSource() { return source; }

    public PlayerInfo getPlayerInfo() { return info; }

    public void setPlayerInfo(PlayerInfo info) { this.info = info; }

    public void setSurface(Surface surface) { this.surface = surface; }

    public Surface getSurface() { return surface; }

    /** The listener registered for the given player.Player2 listener type, or null. */
    @SuppressWarnings("unchecked")
    public <T> T getListener(Class<T> type) { return (T) listeners.get(type); }

    private void keep(Class<?> type, Object listener) { listeners.put(type, listener); }

    public void setPlayingListener(player.Player2.PlayingListener l) { keep(player.Player2.PlayingListener.class, l); }
    public void setAudioListener(player.Player2.AudioListener l) { keep(player.Player2.AudioListener.class, l); }
    public void setTraceListener(player.Player2.TraceListener l) { keep(player.Player2.TraceListener.class, l); }
    public void setRenderListener(player.Player2.RenderListener l) { keep(player.Player2.RenderListener.class, l); }
    public void setSubtitleListener(player.Player2.SubtitleListener l) { keep(player.Player2.SubtitleListener.class, l); }
    public void setPositionListener(player.Player2.PositionListener l) { keep(player.Player2.PositionListener.class, l); }
    public void setInfoListener(player.Player2.InfoListener l) { keep(player.Player2.InfoListener.class, l); }
    public void setPreparedListener(player.Player2.PreparedListener l) { keep(player.Player2.PreparedListener.class, l); }
    public void setLoopListener(player.Player2.LoopListener l) { keep(player.Player2.LoopListener.class, l); }
    public void setStateChangeListener(player.Player2.StateChangeListener l) { keep(player.Player2.StateChangeListener.class, l); }
    public void setErrorListener(player.Player2.ErrorListener l) { keep(player.Player2.ErrorListener.class, l); }
    public void setSeekListener(player.Player2.SeekListener l) { keep(player.Player2.SeekListener.class, l); }
    public void setSnapshotListener(player.Player2.SnapshotListener l) { keep(player.Player2.SnapshotListener.class, l); }
    public void setBufferingListener(player.Player2.BufferingListener l) { keep(player.Player2.BufferingListener.class, l); }
    public void setVideoSizeListener(player.Player2.VideoSizeListener l) { keep(player.Player2.VideoSizeListener.class, l); }
    public void setEventParamListener(player.Player2.EventParamListener l) { keep(player.Player2.EventParamListener.class, l); }
}
