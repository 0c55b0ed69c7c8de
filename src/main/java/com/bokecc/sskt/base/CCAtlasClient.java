package com.bokecc.sskt.base;

import android.os.Handler;
import android.os.Looper;

import com.bokecc.sskt.base.barley.BarleyManager;
import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCStartBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.bean.SubscribeRemoteStream;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.ApiException;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.net.EasyCall;
import com.bokecc.sskt.base.common.network.net.EasyCallback;
import com.bokecc.sskt.base.common.network.net.EasyResponse;
import com.bokecc.sskt.base.common.network.net.LiveRequestManager;
import com.bokecc.sskt.base.common.util.ParseUtil;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.push.CCSocketManager;
import com.bokecc.sskt.base.request.RoomRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import bean.RemoteStream;
import common.MessageUtil;

/**
 * The classroom client, one for the app: joins a room through the classroom server's room
 * request, then reads the online users with their reward tallies, runs the live's action, update
 * and release steps, and asks for the room again after a while; it hears the room's push socket.
 * Results come on the main thread.
 */
public class CCAtlasClient {
    private static CCAtlasClient instance;

    CCInteractBean roomInfo;
    RoomContext roomContext;
    /** The text that roomContext was last parsed from (the join reply or a room_context push). */
    String roomContextText;
    String roomToken;
    /** Per user id, the flowers and cups of the live's reward history. */
    final Map<String, Integer> flowerCounts = new ConcurrentHashMap<>();
    final Map<String, Integer> cupCounts = new ConcurrentHashMap<>();
    final LiveRequestManager liveRequestManager = new LiveRequestManager();
    final List<EasyCall> pendingCalls = new CopyOnWriteArrayList<>();
    // The client's stream state, emptied when the room is asked for again.
    final List<SubscribeRemoteStream> mNotifyRemoteStreams = new CopyOnWriteArrayList<>();
    final List<SubscribeRemoteStream> subscribedRemoteStreams = new CopyOnWriteArrayList<>();
    final List<SubscribeRemoteStream> pendingRemoteStreams = new CopyOnWriteArrayList<>();
    final List<SubscribeRemoteStream> mSubableRemoteStreams = new CopyOnWriteArrayList<>();
    final List<RemoteStream> mAllRemoteStreams = new CopyOnWriteArrayList<>();
    final Map<String, Integer> remoteStreamStates = new ConcurrentHashMap<>();
    final List<DrawListener> drawListeners = new CopyOnWriteArrayList<>();
    /** The raise-hand and mic module of the joined room, which hears the room's push messages. */
    BarleyManager barleyManager;

    /** Hears each stroke that the client sends, as it is sent. */
    public interface DrawListener {
        void onDraw(JSONObject draw);
    }

    public static synchronized CCAtlasClient getInstance() {
        if (instance == null) {
            instance = new CCAtlasClient();
        }
        return instance;
    }

    /** What the room reply told the joined user; null before a room is joined. */
    public CCInteractBean getInteractBean() {
        return roomInfo;
    }

    /** The joined user's id, with which the user's stroke ids begin. */
    public String getUserIdInPusher() {
        return roomInfo.getUserId();
    }

    public void addDrawListener(DrawListener listener) {
        drawListeners.add(listener);
    }

    /**
     * Each BarleyManager calls this as it is made: the last one made hears the room's push messages.
     * One made after the join gets the room context the client holds, on the main thread.
     */
    public void setBarleyManager(final BarleyManager manager) {
        barleyManager = manager;
        if (roomContext != null) {
            final String context = roomContextText;
            new Handler(Looper.getMainLooper()).post(() -> manager.onRoomContext(context));
        }
    }

    /**
     * A message of the room's push socket, routed on the main thread by its event name: the room
     * context ("room_context") becomes the client's and goes to the BarleyManager, as do the speak
     * context ("speak_context") and the kick-out ("kick_out").
     */
    public void onPushMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String event = String.valueOf(MessageUtil.parseEvent(message));
            if (event.equals("room_context")) {
                try {
                    roomContext = ParseUtil.parseRoomContext(message, roomContext, roomInfo);
                    roomContextText = message;
                } catch (JSONException e) {
                    Tools.handleException("CCAtlasClient", e);
                    return;
                }
            }
            if (barleyManager == null) {
                return;
            }
            switch (event) {
                case "room_context":
                    barleyManager.onRoomContext(message);
                    break;
                case "speak_context":
                    barleyManager.onSpeakContext(message);
                    break;
                case "kick_out":
                    barleyManager.onKickOut(message);
                    break;
            }
        });
    }

    /** The part of a pen line drawn since the last part was sent, sent while the stroke goes on. */
    public void sendLine(String fileName, int pageIndex, String docId, int drawWidth, int drawHeight, String colorValue,
            float strokeWidth, ArrayList<LinePoint> points, String drawId) {
        sendLine(2, fileName, pageIndex, docId, drawWidth, drawHeight, colorValue, strokeWidth, points, drawId);
    }

    /** A line of a type (2 pen, 11 laser, 13 highlighter) on the room's push socket as event "draw". */
    public void sendLine(int type, String fileName, int pageIndex, String docId, int drawWidth, int drawHeight,
            String colorValue, float strokeWidth, ArrayList<LinePoint> points, String drawId) {
        try {
            sendDraw(new JSONObject().put("event", "draw").put("type", type), fileName, pageIndex, docId, drawWidth,
                    drawHeight, colorValue, strokeWidth, points, drawId);
        } catch (JSONException e) {
            Tools.handleException("CCAtlasClient", e);
        }
    }

    /** An eraser stroke on the room's push socket as event "erase". */
    public void sendEraser(String fileName, int pageIndex, String docId, int drawWidth, int drawHeight, String colorValue,
            float eraserSize, ArrayList<LinePoint> points, String drawId) {
        try {
            sendDraw(new JSONObject().put("event", "erase"), fileName, pageIndex, docId, drawWidth, drawHeight,
                    colorValue, eraserSize, points, drawId);
        } catch (JSONException e) {
            Tools.handleException("CCAtlasClient", e);
        }
    }

    /** Writes the stroke out at once, as the caller goes on with its points, then sends it and tells the listeners. */
    private void sendDraw(JSONObject draw, String fileName, int pageIndex, String docId, int drawWidth, int drawHeight,
            String colorValue, float width, ArrayList<LinePoint> points, String drawId) throws JSONException {
        JSONArray line = new JSONArray();
        for (LinePoint point : points) {
            line.put(new JSONObject().put("x", point.getX()).put("y", point.getY()));
        }
        draw.put("drawid", drawId).put("docid", docId).put("filename", fileName).put("page", pageIndex)
                .put("width", drawWidth).put("height", drawHeight).put("color", colorValue).put("thickness", width)
                .put("points", line);
        CCSocketManager.getInstance().send(draw);
        for (DrawListener listener : drawListeners) {
            listener.onDraw(draw);
        }
    }

    /** Joins the room that token opens in the area, and opens the room's push socket. */
    public void joinRoom(String areaCode, String token, final CCAtlasCallBack<CCInteractBean> callback) {
        requestRoom(areaCode, token, "0", new CCAtlasCallBack<String>() {
            @Override
            public void onSuccess(String info) {
                try {
                    roomContext = ParseUtil.parseRoomContext(info, null, roomInfo);
                    roomContextText = info;
                } catch (JSONException e) {
                    onFailure(1003, e.getMessage());
                    return;
                }
                CCSocketManager.getInstance().connect(roomInfo.getPushUrl());
                callback.onSuccess(roomInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /** Asks for the room; on success the room's info is kept and the callback gets the reply. */
    void requestRoom(String areaCode, final String token, String reconnect, final CCAtlasCallBack<String> callback) {
        new RoomRequest(areaCode, token, reconnect, new CCRequestCallback<String>() {
            @Override
            public void onSuccess(String info) {
                try {
                    roomInfo = new CCInteractBean(new JSONObject(info));
                } catch (JSONException e) {
                    onFailure(1003, e.getMessage());
                    return;
                }
                roomToken = token;
                callback.onSuccess(info);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * The online users; when the class has started, the flower and cup tallies are first refilled
     * from the live's reward history. Failures come with 9001.
     */
    public void getRewardHistory(CCAtlasCallBack<ArrayList<CCUser>> callback) {
        getStartState(new CCAtlasClient$42(this, callback));
    }

    public int getFlowerCount(String userId) {
        return flowerCounts.getOrDefault(userId, 0);
    }

    public int getCupCount(String userId) {
        return cupCounts.getOrDefault(userId, 0);
    }

    /** Whether the room's class has started, and its live id. */
    private void getStartState(final CCAtlasCallBack<CCStartBean> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new EasyCallback() {
            @Override
            public void onResponse(EasyCall call, EasyResponse response) {
                try {
                    JSONObject live = ParseUtil.getJsonObj(response.string());
                    notifySuccess(callback, new CCStartBean(live.optBoolean("start"), live.optString("liveid")));
                } catch (JSONException | ApiException e) {
                    notifyFailure(1004, e.getMessage(), callback);
                }
            }

            @Override
            public void onFailure(EasyCall call, Throwable t) {
                notifyFailure(1004, t.getMessage(), callback);
            }
        }));
    }

    /** The live's action step, sent with the live id the server gives; failures come with 1004. */
    public void liveAction(CCAtlasCallBack<Void> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new CCAtlasClient$72(this, callback)));
    }

    public void liveUpdate(CCAtlasCallBack<Void> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new CCAtlasClient$74(this, callback)));
    }

    public void liveRelease(CCAtlasCallBack<Void> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new CCAtlasClient$76(this, callback)));
    }

    /**
     * After delay ms asks again for the joined room; then the stream state is reset, the push
     * socket opened again and the callback gets the room reply, or 1004.
     */
    public void rejoinRoom(long delay, CCAtlasCallBack<String> callback) {
        new Timer(true).schedule(new CCAtlasClient$81(this, callback), delay);
    }

    /** Lets go of the remote streams before the stream state is emptied; this client subscribes none itself. */
    void releaseStreams() {
    }

    @SuppressWarnings("unchecked")
    void notifyFailure(final int code, final String msg, final CCAtlasCallBack callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onFailure(code, msg));
        }
    }

    @SuppressWarnings("unchecked")
    private void notifySuccess(final CCAtlasCallBack callback, final Object result) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(result));
        }
    }

    /** The callback classes' way to report a success, once an inner class's accessor. */
    static void access$16600(CCAtlasClient client, CCAtlasCallBack callback, Object result) {
        client.notifySuccess(callback, result);
    }
}
