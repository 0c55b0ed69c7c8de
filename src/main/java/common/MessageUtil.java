package common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the room socket's messages, JSON objects that name their event under "event".
 */
public class MessageUtil {
    /** The event name of a message, or null when it names none or is not a JSON object. */
    public static String parseEvent(String content) {
        try {
            return content == null ? null : new JSONObject(content).optString("event", null);
        } catch (JSONException e) {
            return null;
        }
    }
}
