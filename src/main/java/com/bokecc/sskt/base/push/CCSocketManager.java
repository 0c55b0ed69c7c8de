package com.bokecc.sskt.base.push;

import android.text.TextUtils;

import com.bokecc.sskt.base.CCAtlasClient;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The room's push socket: a WebSocket to the address the room reply gives, on which the client
 * sends its events as JSON objects naming the event under "event", and hears the room's, which it
 * hands to CCAtlasClient.
 */
public class CCSocketManager {
    private static final CCSocketManager instance = new CCSocketManager();
    private WebSocket socket;

    public static CCSocketManager getInstance() {
        return instance;
    }

    /** Opens the socket to url, closing the one before; with no url none stays open. */
    public synchronized void connect(String url) {
        if (socket != null) {
            socket.close(1000, null);
        }
        socket = TextUtils.isEmpty(url) ? null
                : new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        CCAtlasClient.getInstance().onPushMessage(text);
                    }
                });
    }

    /** Sends an event; false when no socket is open to send it on. */
    public synchronized boolean send(JSONObject event) {
        return socket != null && socket.send(event.toString());
    }

    /** Sends the user's hand up or down; false when no socket is open to send it on. */
    public synchronized boolean handup(boolean up, String userId) {
        try {
            return socket != null && socket.send(new JSONObject().put("event", "handup").put("userid", userId)
                    .put("up", up).toString());
        } catch (JSONException e) {
            return false;
        }
    }
}
