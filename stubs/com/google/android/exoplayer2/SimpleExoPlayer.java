// Stand-in for the media player library's simple player (not served here). It renders nothing: prepare() opens the
// media item on the main looper and reads its duration with javax.sound.sampled (WAV, AIFF, AU; a path or a URL).
// It then reports ready (3), runs the position by SystemClock while play-when-ready holds, and reports ended (4)
// when the duration has run. A source that it can't open gives an ExoPlaybackException and idle (1).
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

public class SimpleExoPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AnalyticsListener> analyticsListeners = new ArrayList<>();
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private final Runnable end = () -> { halt(); setState(Player.STATE_ENDED); };
    private MediaItem mediaItem;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private long duration;
    private long position;
    private long startedAt = -1;

    public static class Builder {
        /**
         * The context is ignored in this stub, while ExoPlayer's own builder uses it to create the
         * player's renderers and other components.
         */
        public Builder(Context context) { }

        public SimpleExoPlayer build() { return new SimpleExoPlayer(); }
    }

    public void setMediaItem(MediaItem item) { mediaItem = item; position = 0; duration = 0; }

    public void prepare() {
        if (state != Player.STATE_IDLE || mediaItem == null) return;
        setState(Player.STATE_BUFFERING);
        handler.post(this::open);
    }

    private void open() {
        try {
            String uri = mediaItem.uri.toString();
            AudioFileFormat format = mediaItem.uri.getScheme() == null
                    ? AudioSystem.getAudioFileFormat(new File(uri)) : AudioSystem.getAudioFileFormat(new URL(uri));
            if (format.getFrameLength() < 0) throw new java.io.IOException("unknown length: " + uri);
            duration = (long) (format.getFrameLength() * 1000d / format.getFormat().getFrameRate());
        } catch (Exception e) {
            ExoPlaybackException error = new ExoPlaybackException(e);
            for (AnalyticsListener l : new ArrayList<>(analyticsListeners)) l.onPlayerError(new AnalyticsListener.EventTime(), error);
            for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerError(error);
            setState(Player.STATE_IDLE);
            return;
        }
        setState(Player.STATE_READY);
        run();
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        report();
    }

    private void report() {
        for (AnalyticsListener l : new ArrayList<>(analyticsListeners)) l.onPlayerStateChanged(new AnalyticsListener.EventTime(), playWhenReady, state);
    }

    private void run() {
        if (state == Player.STATE_READY && playWhenReady && startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
            handler.postDelayed(end, duration - position);
        }
    }

    private void halt() {
        position = getCurrentPosition();
        startedAt = -1;
        handler.removeCallbacks(end);
    }

    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        halt();
        playWhenReady = play;
        run();
        report();
    }

    public boolean getPlayWhenReady() { return playWhenReady; }

    public int getPlaybackState() { return state; }

    /**
     * After setMediaItem, and until open has read the file, this stub answers 0, unlike ExoPlayer,
     * which answers C.TIME_UNSET while the duration is unknown.
     */
    public long getDuration() { return duration; }

    public long getCurrentPosition() {
        return startedAt < 0 ? position : Math.min(duration, position + SystemClock.uptimeMillis() - startedAt);
    }

    /**
     * The seek is silent here: no listener hears of it, unlike ExoPlayer, which reports a seek
     * position discontinuity to its listeners.
     */
    public void seekTo(long positionMs) {
        halt();
        position = Math.max(0, Math.min(positionMs, duration));
        run();
    }

    /** Back to idle, keeping the media item; it reports nothing. */
    public void stop() {
        // ExoPlayer's own stop tells listeners of the move to idle; here the state field is set
        // directly, bypassing setState.
        halt();
        handler.removeCallbacksAndMessages(null);
        state = Player.STATE_IDLE;
    }

    public void release() {
        stop();
        analyticsListeners.clear();
        listeners.clear();
    }

    public void addAnalyticsListener(AnalyticsListener listener) { analyticsListeners.add(listener); }

    public void removeAnalyticsListener(AnalyticsListener listener) { analyticsListeners.remove(listener); }

    public void addListener(Player.EventListener listener) { listeners.add(listener); }
}
