// Stand-in for the RTC engine's audio profile constants (the engine SDK is not served here).
package rtc;

public enum AudioProfileType {
    DEFAULT, MUSIC_HIGH_QUALITY;

    public static int getValue(AudioProfileType type) {
        return type.ordinal();
    }
}
