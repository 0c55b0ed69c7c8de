// Stand-in for the SDK's sound level of one stream (the SDK is native and not served here).
package com.zego.zegoavkit2.soundlevel;

public class ZegoSoundLevelInfo {
    public String streamID;
    public float soundLevel;
}
