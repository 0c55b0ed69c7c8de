package live.agora;

/**
 * The engine's events as EngineEventHub hands them to each listener added to it; a listener
 * overrides the ones it needs.
 */
public interface EngineEventListener {
    default void onJoinChannelSuccess(String channel, int uid) {
    }

    default void onUserJoined(int uid) {
    }

    default void onUserOffline(int uid, int reason) {
    }

    default void onError(int err) {
    }

    /** uid 0 is the local user's uplink. */
    default void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }
}
