// Stand-in for the RTC engine's encoder settings (the engine SDK is not served here): dimensions x, u, o are
// 1280x720, 640x480 and 320x240; h is the mirror mode of the encoded stream (0 auto, 1 on, 2 off).
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final VideoDimensions x = new VideoDimensions(1280, 720);
    public static final VideoDimensions u = new VideoDimensions(640, 480);
    public static final VideoDimensions o = new VideoDimensions(320, 240);

    public enum FRAME_RATE { FRAME_RATE_FPS_15 }

    public enum ORIENTATION_MODE { ORIENTATION_MODE_ADAPTIVE }

    public static class VideoDimensions {
        /** width */
        public final int a;
        /** height */
        public final int b;

        public VideoDimensions(int width, int height) {
            a = width;
            b = height;
        }

        @Override
        public String toString() {
            return a + "x" + b;
        }
    }

    public final VideoDimensions dimensions;
    public final FRAME_RATE frameRate;
    /** kbps; 0 lets the engine choose */
    public final int bitrate;
    public final ORIENTATION_MODE orientationMode;
    public int h;

    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate,
                                     ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
        this.orientationMode = orientationMode;
    }
}
