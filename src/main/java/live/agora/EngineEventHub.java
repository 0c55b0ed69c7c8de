/*
 * Fans engine callbacks out to any number of listeners. The engine is created with defaultHandler,
 * and each of its callbacks loops over the registered listeners. Listeners are the keys of a
 * concurrent map, so adding one twice keeps a single entry. Listeners can be added or removed from
 * other threads while an event is being delivered, without the loop failing.
 */
package live.agora;

import android.content.Context;

import rtc.EngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EngineEventHub {

    private String handlerName;

    /**
     * The map's values only fill the slot; membership is what counts.
     */
    private final ConcurrentMap<EngineEventListener, Integer> listeners = new ConcurrentHashMap<>();

    private final Context context;
    private final EngineState engineState;

    public EngineEventHub(Context context, EngineState engineState) {
        this.handlerName = "MyEngineEventHandler";
        this.engineState = engineState;
        this.context = context;
    }

    public void addListener(EngineEventListener listener) {
        listeners.put(listener, 0);
    }

    public void removeListener(EngineEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Passes every engine event on to each listener.
     */
    final EngineEventHandler defaultHandler = new EngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid) {
            for (EngineEventListener listener : listeners.keySet()) {
                listener.onJoinChannelSuccess(channel, uid);
            }
        }

        @Override
        public void onUserJoined(int uid) {
            for (EngineEventListener listener : listeners.keySet()) {
                listener.onUserJoined(uid);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (EngineEventListener listener : listeners.keySet()) {
                listener.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onError(int err) {
            for (EngineEventListener listener : listeners.keySet()) {
                listener.onError(err);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            for (EngineEventListener listener : listeners.keySet()) {
                listener.onNetworkQuality(uid, txQuality, rxQuality);
            }
        }
    };
}
