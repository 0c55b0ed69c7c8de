/*
 * Plays remote streams into views through the shared engine that ZegoSdk holds, and records the
 * ids of streams whose start call returned true. stopAllPlaying then stops each recorded id. The
 * set is private, so only this class changes it. Playback state itself comes back later on the
 * player callback set through setPlayerCallback.
 */
package app.live;

import android.view.View;

import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Plays remote streams of the room into views, and keeps which ones it started.
 */
public class ZegoPlayerController {
    private static ZegoPlayerController instance;

    private final Set<String> playingStreams = new HashSet<>();

    public static synchronized ZegoPlayerController getInstance() {
        if (instance == null) {
            instance = new ZegoPlayerController();
        }
        return instance;
    }

    public void setPlayerCallback(IZegoLivePlayerCallback callback) {
        ZegoSdk.getInstance().getLiveRoom().setZegoLivePlayerCallback(callback);
    }

    /** The state follows on the player callback. */
    public boolean startPlaying(String streamId, View view) {
        boolean started = ZegoSdk.getInstance().getLiveRoom().startPlayingStream(streamId, view);
        if (started) {
            playingStreams.add(streamId);
        }
        return started;
    }

    public void stopPlaying(String streamId) {
        ZegoSdk.getInstance().getLiveRoom().stopPlayingStream(streamId);
        playingStreams.remove(streamId);
    }

    void stopAllPlaying() {
        // The loop walks a copy because stopPlaying removes ids from the set, and walking the set
        // itself would throw ConcurrentModificationException.
        for (String streamId : new ArrayList<>(playingStreams)) {
            stopPlaying(streamId);
        }
    }
}
