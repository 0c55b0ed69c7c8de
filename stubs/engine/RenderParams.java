// Stand-in for the TRTC room engine's render params (the SDK is not served here).
package engine;

public class RenderParams {
    /** 0 auto, 1 mirrored, 2 not mirrored. */
    public int mirrorType;
    /** 0 fill, 1 fit. */
    public int fillMode;
    public int rotation;
}
