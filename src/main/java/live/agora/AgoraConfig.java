/*
 * Process-wide video settings shared by the manager and the worker thread. The engine's SDK
 * version is read once when the class loads. The beauty options and their on flag, and the
 * resolution table that setResolution indexes, are also kept here.
 */
package live.agora;

import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoEncoderConfiguration;

import rtc.RtcEngineWrapper;

public class AgoraConfig {
    public final static String sdkVersion;
    public static boolean beautyEnabled;

    static {
        // The version call is guarded so that a failure while loading the engine still lets this
        // class initialise. In that case sdkVersion holds "undefined".
        String temp;
        try {
            temp = RtcEngineWrapper.getSdkVersion();
        } catch (Throwable e) {
            e.printStackTrace();
            temp = "undefined";
        }
        sdkVersion = temp;
    }

    /**
     * Beauty options turned on by enableBeauty and off by disableBeauty.
     */
    public final static BeautyOptions beautyOptions = new BeautyOptions(1, 1.0f,
            0.7f, 0.5f, 0.1f);

    // indexed by setResolution: 720, 480, 240, 1080
    public static VideoEncoderConfiguration.VideoDimensions[] resolutions =
            new VideoEncoderConfiguration.VideoDimensions[]{VideoEncoderConfiguration.VD_1280x720,
            VideoEncoderConfiguration.VD_640x480, VideoEncoderConfiguration.VD_320x240,
            new VideoEncoderConfiguration.VideoDimensions(1920, 1080)};

    static {
        // Static initialisers run in order, so the flag is already true before any caller can read
        // it.
        beautyEnabled = true;
    }
}
