// Stand-in for the TRTC room engine's video encoder params (the SDK is not served here).
package engine;

public class EncoderParams {
    /** Resolution code, e.g. 56 = 240p, 62 = 480p, 112 = 720p, 114 = 1080p. */
    public int resolution;
    public int frameRate;
    /** kbps */
    public int bitrate;
    public int encodeMode;
    public boolean adaptive;
}
