// Stand-in for the RTC engine's beauty options (the engine SDK is not served here): the levels it is given.
package io.agora.rtc.video;

public class BeautyOptions {
    public final int contrastLevel;
    public final float lighteningLevel;
    public final float smoothnessLevel;
    public final float rednessLevel;
    public final float sharpnessLevel;

    public BeautyOptions(int contrastLevel, float lighteningLevel, float smoothnessLevel, float rednessLevel,
                         float sharpnessLevel) {
        this.contrastLevel = contrastLevel;
        this.lighteningLevel = lighteningLevel;
        this.smoothnessLevel = smoothnessLevel;
        this.rednessLevel = rednessLevel;
        this.sharpnessLevel = sharpnessLevel;
    }
}
