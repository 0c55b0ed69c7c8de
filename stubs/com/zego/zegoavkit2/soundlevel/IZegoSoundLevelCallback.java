// Stand-in for the SDK's sound-level callback (the SDK is native and not served here).
package com.zego.zegoavkit2.soundlevel;

public interface IZegoSoundLevelCallback {
    /** The levels of the streams being played. */
    void onSoundLevelUpdate(ZegoSoundLevelInfo[] levels);

    /** The level of the local capture. */
    void onCaptureSoundLevelUpdate(ZegoSoundLevelInfo level);
}
