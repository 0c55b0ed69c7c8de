// Stand-in for the SDK's sound-level monitor (the SDK is native and not served here). While started it reports,
// every CYCLE_MS on the main looper, a level for each stream played in this process and one for the local capture.
// It hears no sound, so every level is 0.
package com.zego.zegoavkit2.soundlevel;

import android.os.Handler;
import android.os.Looper;

import com.zego.zegoliveroom.ZegoLiveRoom;

import java.util.List;

public class ZegoSoundLevelMonitor {
    public static final long CYCLE_MS = 200;
    private static final ZegoSoundLevelMonitor INSTANCE = new ZegoSoundLevelMonitor();

    private IZegoSoundLevelCallback callback;
    private Handler handler;

    public static ZegoSoundLevelMonitor getInstance() { return INSTANCE; }

    public void setCallback(IZegoSoundLevelCallback callback) { this.callback = callback; }

    public boolean start() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            report(handler);
        }
        return true;
    }

    public boolean stop() {
        handler = null;
        return true;
    }

    private void report(final Handler running) {
        running.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != running) return;
                IZegoSoundLevelCallback target = callback;
                if (target != null) {
                    List<String> streams = ZegoLiveRoom.streamsPlayed();
                    ZegoSoundLevelInfo[] levels = new ZegoSoundLevelInfo[streams.size()];
                    for (int i = 0; i < levels.length; i++) levels[i] = level(streams.get(i));
                    target.onSoundLevelUpdate(levels);
                    target.onCaptureSoundLevelUpdate(level(""));
                }
                report(running);
            }
        }, CYCLE_MS);
    }

    private static ZegoSoundLevelInfo level(String streamId) {
        ZegoSoundLevelInfo info = new ZegoSoundLevelInfo();
        info.streamID = streamId;
        return info;
    }
}
