package app.live;

/**
 * Portrait video sizes (width below height) for setResolution: index 0 is 720p, 1 480p, 2 240p and
 * 3 1080p. Landscape swaps them.
 */
public class ZegoResolution {
    public static final int[] widths = {720, 480, 240, 1080};
    public static final int[] heights = {1280, 640, 320, 1920};
}
