/*
 * Declares the player contract: integer-coded display enums, one listener interface per event
 * kind, and a setter per kind. Only TraceListener and EventParamListener declare callbacks; the
 * rest are empty markers. Player info and the surface are set and read alongside the listeners.
 */
package player;

import android.view.Surface;

import info.TraceEvent;

public interface Player2 {
    /**
     * getValue returns a fixed integer code that here matches declaration order. The explicit
     * field keeps each code unchanged even if entries are reordered, which ordinal() would not.
     */
    enum ScaleMode {
        SCALE_ASPECT_FIT(0),
        SCALE_ASPECT_FILL(1),
        SCALE_TO_FILL(2);
        private int mValue;
        ScaleMode(int value) { mValue = value; }
        public int getValue() { return mValue; }
    }

    /**
     * Codes are the rotation in degrees as named, not 0 to 3, so ROTATE_270.getValue() is 270
     * while its ordinal is 3.
     */
    enum Rotation {
        ROTATE_0(0),
        ROTATE_90(90),
        ROTATE_180(180),
        ROTATE_270(270);

        private int mValue;
        Rotation(int value) { mValue = value; }
        public int getValue() { return mValue; }
    }

    enum MirrorMode {
        MIRROR_MODE_NONE(0),
        MIRROR_MODE_HORIZONTAL(1),
        MIRROR_MODE_VERTICAL(2);

        private int mValue;
        MirrorMode(int value) {
            mValue = value;
        }

        public int getValue() { return mValue; }
    }

    interface CompletionListener {}
    interface PreparedListener {}
    interface SeekListener {}
    interface InfoListener {}
    interface VideoSizeListener {}
    interface PositionListener  {}
    interface StateChangeListener   {}
    interface SnapshotListener   {}
    interface LoopListener {}
    interface BufferingListener {}
    interface ErrorListener  {}
    interface TraceListener  {void onTrace(TraceEvent e);}
    interface PlayingListener  {}
    interface RenderListener  {}
    interface SubtitleListener  {}
    interface AudioListener  {}


    interface MetaListener   {}
    interface DrmListener
    {}
    interface ReadyListener
    {}
    /**
     * Receives string key/value pairs; BasePlayer hands on the map as the native player delivered
     * it.
     */
    interface EventParamListener
    {
        void onEventParam(java.util.Map<String,String> param);
    }


    void setPlayingListener(PlayingListener listener);
    void setRenderListener(RenderListener listener);
    void setStateChangeListener(StateChangeListener listener);
    void setPositionListener(PositionListener listener);
    void setSnapshotListener(SnapshotListener listener);
    void setPreparedListener(PreparedListener listener);
    void setLoopListener(LoopListener listener);
    void setVideoSizeListener(VideoSizeListener listener);
    void setTraceListener(TraceListener listener);
    void setSubtitleListener(SubtitleListener listener);
    void setAudioListener(AudioListener listener);
    void setInfoListener(InfoListener listener);
    void setEventParamListener(EventParamListener listener);
    void setNativeInfo(com.aliyun.player.nativeclass.PlayerInfo info);
    com.aliyun.player.nativeclass.PlayerInfo getPlayerInfo();
    void setSurface(Surface surface);
}
