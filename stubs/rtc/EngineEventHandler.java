// Stand-in for the RTC engine's event handler (the engine SDK is native and not served here).
// The engine calls these on the thread that made the engine call; each does nothing unless overridden.
package rtc;

public abstract class EngineEventHandler {
    /** This engine is in channel as uid. */
    public void onJoinChannelSuccess(String channel, int uid) {}

    /** A remote user is in the channel, on this engine's join or on theirs. */
    public void onUserJoined(int uid) {}

    /** A remote user has left the channel. */
    public void onUserOffline(int uid, int reason) {}

    public void onError(int err) {}

    /** uid 0 is this engine's own uplink. */
    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {}
}
