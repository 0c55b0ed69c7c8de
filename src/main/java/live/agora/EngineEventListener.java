package live.agora;

/**
 * The engine's events as EngineEventHub hands them to each listener added to it.
 */
public interface EngineEventListener {
    void onJoinChannelSuccess(String channel, int uid);

    void onUserJoined(int uid);

    void onUserOffline(int uid, int reason);

    void onError(int err);

    /** uid 0 is the local user's uplink. */
    void onNetworkQuality(int uid, int txQuality, int rxQuality);
}
