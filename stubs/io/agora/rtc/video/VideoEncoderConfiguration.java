// Stand-in for the RTC engine's encoder settings (the engine SDK is not served here): dimensions VD_1280x720,
// VD_640x480 and VD_320x240; mirrorMode is the mirror mode of the encoded stream (0 auto, 1 on, 2 off).
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions VD_1280x720 = new VideoDimensions(1280, 720);
    public static final VideoDimensions VD_640x480 = new VideoDimensions(640, 480);
    public static final VideoDimensions VD_320x240 = new VideoDimensions(320, 240);

    public enum FRAME_RATE { FRAME_RATE_FPS_15 }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE }

    public static class VideoDimensions {
        public final int width;
        public final int height;

        public VideoDimensions(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }

    public final VideoDimensions dimensions;
    public final FRAME_RATE frameRate;
    /** kbps; 0 lets the engine choose */
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;
    public int mirrorMode;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
