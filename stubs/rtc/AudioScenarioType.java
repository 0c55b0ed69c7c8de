// Stand-in for the RTC engine's audio scenario constants (the engine SDK is not served here).
package rtc;

public enum AudioScenarioType {
    DEFAULT, GAME_STREAMING;

    public static int getValue(AudioScenarioType type) {
        return type.ordinal();
    }
}
