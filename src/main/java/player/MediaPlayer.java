/*
 * A shared instance wraps one android.media.MediaPlayer at a time. play releases the previous one
 * through close, builds a fresh player, wires its prepared, size, completion and error listeners,
 * attaches the view's surface and prepares asynchronously. The prepared flag is set only by the
 * prepared listener and cleared by stop and close. It gates pause, resume, seek, duration and
 * position, so calls made before preparation do nothing or return -1. The stored width and height
 * stop the size callback from firing twice for one size, and close resets them.
 */
package player;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.bokecc.common.stream.CCStreamPlayerCallback;

/**
 * The app's one player of a media file inserted into a live room, over Android's media player. It
 * plays one file at a time into a SurfaceView or TextureView (or none, for sound), reports to the
 * CCStreamPlayerCallback, and tells the SizeCallback the video's size when it is known or changes.
 * Duration and position are -1 while no file is prepared.
 */
public class MediaPlayer {
    /**
     * Called only when both sides are positive and differ from the pair reported last.
     */
    public interface SizeCallback {
        void onSize(int width, int height);
    }

    /**
     * Created lazily by getInstance and cleared by release, both under the class lock.
     */
    private static MediaPlayer instance;

    /**
     * Null before the first play and after close; a new object on each play.
     */
    private android.media.MediaPlayer player;
    /**
     * True from the prepared callback until stop or close; setVolume checks player for null
     * instead.
     */
    private boolean prepared;
    /**
     * The last size passed to the size callback; 0 means nothing reported since close.
     */
    private int width;
    private int height;

    public static synchronized MediaPlayer getInstance() {
        if (instance == null) {
            instance = new MediaPlayer();
        }
        return instance;
    }

    /**
     * Any earlier file is released first. With a null view, or one that is neither a SurfaceView
     * nor a TextureView, no display is set and only sound plays. callback and sizeCallback are
     * called without null checks, so both must be given.
     */
    public void play(View view, String url, boolean looping, final CCStreamPlayerCallback callback,
                     final SizeCallback sizeCallback) {
        close();
        // Kept as a local so the TextureView listener can tell whether a late surface still
        // belongs to the current player.
        final android.media.MediaPlayer player = new android.media.MediaPlayer();
        this.player = player;
        player.setLooping(looping);
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                // Set before start and onPrepared, so a callback asking for duration already gets
                // the real value and not -1.
                prepared = true;
                mp.start();
                // Sound-only files report 0 by 0 here, which reportSize drops.
                reportSize(mp.getVideoWidth(), mp.getVideoHeight(), sizeCallback);
                callback.onPrepared();
            }
        });
        player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
                reportSize(width, height, sizeCallback);
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                callback.onCompletion();
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                callback.onError(what, "extra " + extra);
                // Returning true marks the error as handled, so Android's player does not go on to
                // call the completion listener.
                return true;
            }
        });
        if (view instanceof SurfaceView) {
            player.setDisplay(((SurfaceView) view).getHolder());
        } else if (view instanceof TextureView) {
            showOn((TextureView) view, player);
        }
        // setDataSource can throw for a bad or unreachable source; the new player is then freed
        // and the error is reported as -1 with the exception text, and no prepared callback
        // follows.
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            close();
            callback.onError(-1, String.valueOf(e));
        }
    }

    /**
     * Example: 640x360 from onPrepared and again from the size listener calls onSize once; a later
     * 1280x720 calls it again.
     */
    private void reportSize(int width, int height, SizeCallback sizeCallback) {
        if (width > 0 && height > 0 && (width != this.width || height != this.height)) {
            this.width = width;
            this.height = height;
            sizeCallback.onSize(width, height);
        }
    }

    /**
     * If the texture is already available, the player draws into it at once; otherwise a listener
     * waits for it.
     */
    private void showOn(TextureView view, final android.media.MediaPlayer player) {
        if (view.isAvailable()) {
            player.setSurface(new Surface(view.getSurfaceTexture()));
            return;
        }
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                // Ignores a texture that turns up after this player was replaced or closed, so a
                // released player is never given a surface.
                if (player == MediaPlayer.this.player) {
                    player.setSurface(new Surface(texture));
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Returning true lets the TextureView release its SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    public void pause() {
        // isPlaying is checked as well, so pausing an already paused or finished player does
        // nothing.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (prepared) {
            player.start();
        }
    }

    /** Stops the file; a new play starts another. */
    public void stop() {
        // A stopped Android player can't start again without preparing, so the flag drops and
        // resume, seek and the getters do nothing until the next play.
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    /** Stops the file and frees Android's player. */
    public void close() {
        // After the first call player is null, so further calls only reset the fields.
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        width = 0;
        height = 0;
    }

    /** Closes the player and lets getInstance make a new one. */
    public void release() {
        close();
        synchronized (MediaPlayer.class) {
            // A stale reference leaves a newer shared instance in place.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** volume from 0 (silent) to 100 (full). */
    public void setVolume(int volume) {
        if (player != null) {
            // Example: 50 gives 0.5 on both channels; values outside 0 to 100 are passed on
            // unchecked.
            player.setVolume(volume / 100f, volume / 100f);
        }
    }

    public long getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : -1;
    }

    public void seekTo(long msec) {
        if (prepared) {
            // The cast to int wraps for positions past about 24.8 days in milliseconds.
            player.seekTo((int) msec);
        }
    }
}
