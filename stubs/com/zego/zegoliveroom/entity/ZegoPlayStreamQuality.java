// Stand-in for the live-room SDK's play quality report (the SDK is native and not served here): round trip in ms,
// packet loss 0-255, quality grade (0 best), audio and video kbps and frames a second.
package com.zego.zegoliveroom.entity;

public class ZegoPlayStreamQuality {
    public int rtt;
    public int pktLostRate;
    public int quality;
    public double akbps;
    public double vkbps;
    public double anetFps;
    public double vnetFps;
}
