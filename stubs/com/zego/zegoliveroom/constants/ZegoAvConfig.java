// Stand-in for the live-room SDK's video settings (the SDK is native and not served here): a level from 0 (lowest)
// to 5 gives a 16:9 size, 15 frames a second and a bitrate, each of which can then be set on its own.
package com.zego.zegoliveroom.constants;

public class ZegoAvConfig {
    private static final int[] HEIGHTS = {180, 270, 360, 540, 720, 1080};
    private static final int[] BITRATES = {300000, 400000, 600000, 1200000, 1500000, 3000000};

    private int width;
    private int height;
    private int fps = 15;
    private int bitrate;

    public ZegoAvConfig(int level) {
        height = HEIGHTS[level];
        width = height * 16 / 9;
        bitrate = BITRATES[level];
    }

    public void setVideoEncodeResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setVideoFPS(int fps) { this.fps = fps; }

    /** In bits a second. */
    public void setVideoBitrate(int bitrate) { this.bitrate = bitrate; }

    public int getVideoEncodeResolutionWidth() { return width; }

    public int getVideoEncodeResolutionHeight() { return height; }

    public int getVideoFPS() { return fps; }

    public int getVideoBitrate() { return bitrate; }
}
