// Stand-in for the RTC engine's camera choice (the engine SDK is not served here).
package io.agora.rtc.video;

public class CameraCapturerConfiguration {
    public enum CAPTURER_OUTPUT_PREFERENCE { CAPTURER_OUTPUT_PREFERENCE_AUTO }

    public enum CAMERA_DIRECTION { CAMERA_FRONT, CAMERA_REAR }

    public final CAPTURER_OUTPUT_PREFERENCE preference;
    public final CAMERA_DIRECTION cameraDirection;

    public CameraCapturerConfiguration(CAPTURER_OUTPUT_PREFERENCE preference, CAMERA_DIRECTION cameraDirection) {
        this.preference = preference;
        this.cameraDirection = cameraDirection;
    }
}
