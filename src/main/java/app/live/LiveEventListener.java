package app.live;

import java.util.HashMap;

/**
 * Told of the SDK's live events (stream retries, breaks and resumes) while in a room.
 */
public interface LiveEventListener {
    void onLiveEvent(int type, HashMap<String, String> info);
}
