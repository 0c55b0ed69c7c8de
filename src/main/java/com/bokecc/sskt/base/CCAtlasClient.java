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
import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.ApiException;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.CCRewardRequest;
import com.bokecc.sskt.base.common.network.net.EasyCall;
import com.bokecc.sskt.base.common.network.net.EasyCallback;
import com.bokecc.sskt.base.common.network.net.EasyResponse;
import com.bokecc.sskt.base.common.network.net.LiveRequestManager;
import com.bokecc.sskt.base.common.util.ParseUtil;
import com.bokecc.sskt.base.doc.LinePoint;
import com.bokecc.sskt.base.push.CCSocketManager;
import com.bokecc.sskt.base.request.RoomRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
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
        getStartState(new RewardStartStateCallback(this, callback));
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
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new LiveActionInfoCallback(this, callback)));
    }

    public void liveUpdate(CCAtlasCallBack<Void> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new LiveUpdateInfoCallback(this, callback)));
    }

    public void liveRelease(CCAtlasCallBack<Void> callback) {
        pendingCalls.add(liveRequestManager.requestLiveInfo(roomInfo.getRoom().getRoomId(), new LiveReleaseInfoCallback(this, callback)));
    }

    /**
     * After delay ms asks again for the joined room; then the stream state is reset, the push
     * socket opened again and the callback gets the room reply, or 1004.
     */
    public void rejoinRoom(long delay, CCAtlasCallBack<String> callback) {
        new Timer(true).schedule(new RejoinRoomTask(this, callback), delay);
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

    /**
     * Loads the reward history when the class has started, otherwise reports the online users directly.
     */
    static class RewardStartStateCallback implements CCAtlasCallBack {
        public static ChangeQuickRedirect changeQuickRedirect;
        final CCAtlasClient client;
        final CCAtlasCallBack callback;

        RewardStartStateCallback(CCAtlasClient client, CCAtlasCallBack callback) {
            this.client = client;
            this.callback = callback;
        }

        public void onSuccess(Object result) {
            this.onStart((CCStartBean) result);
        }

        public void onStart(CCStartBean start) {
            if (!PatchProxy.proxy(new Object[]{start}, this, changeQuickRedirect, false, 458, new Class[]{CCStartBean.class}, Void.TYPE).isSupported) {
                // A null start, or a class that has not started, skips the reward request and reports
                // the online users at once.
                if (start != null && start.getStart()) {
                    // The request is not assigned to anything; its result only reaches the caller
                    // through RewardHistoryCallback.
                    new CCRewardRequest(this.client.roomInfo.getRoom().getRoomId(), start.getLiveId(), new RewardHistoryCallback(this));
                } else if (this.client.roomContext != null) {
                    this.callback.onSuccess(this.client.roomContext.getOnLineUsers());
                } else {
                    this.callback.onFailure(9001, "mRoomContext==null");
                }
            }
        }

        public void onFailure(int code, String msg) {
            if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 459, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                // Every failure goes to the caller with code 9001, whatever code arrived.
                Tools.log("getRewardHistory", msg);
                this.callback.onFailure(9001, msg);
            }
        }
    }

    /**
     * Fills the client's cup and flower tallies from the reward history, then reports the online users.
     */
    static class RewardHistoryCallback implements CCRequestCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final RewardStartStateCallback outer;

        RewardHistoryCallback(RewardStartStateCallback outer) {
            this.outer = outer;
        }

        /**
         * Both "total_cup" and "total_flower" are read before either map is cleared, so if either key
         * is missing the old tallies stay as they were and the failure is reported with 9001.
         */
        public void parseRewardHistory(JSONObject object) {
            if (!PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 460, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                try {
                    JSONObject cupJson = object.getJSONObject("total_cup");
                    JSONObject flowerJson = object.getJSONObject("total_flower");
                    Iterator iteratorFlower = flowerJson.keys();
                    int n;
                    this.outer.client.flowerCounts.clear();
                    while (iteratorFlower.hasNext()) {
                        String key = (String) iteratorFlower.next();
                        // optInt gives 0 for a value that is not a number, so such a key is still
                        // stored, with a count of 0.
                        n = flowerJson.optInt(key);
                        this.outer.client.flowerCounts.put(key, n);
                    }

                    Iterator iteratorCup = cupJson.keys();
                    this.outer.client.cupCounts.clear();
                    while (iteratorCup.hasNext()) {
                        String key = (String) iteratorCup.next();
                        n = cupJson.optInt(key);
                        this.outer.client.cupCounts.put(key, n);
                    }

                    // Even after the tallies are filled, a null roomContext is reported as a failure.
                    if (this.outer.client.roomContext != null) {
                        this.outer.callback.onSuccess(this.outer.client.roomContext.getOnLineUsers());
                    } else {
                        this.outer.callback.onFailure(9001, "mRoomContext==null");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    this.outer.callback.onFailure(9001, ex.getMessage());
                }

            }
        }

        public void onSuccess(Object result) {
            // A result that is not a JSONObject throws ClassCastException here, outside the try in
            // parseRewardHistory.
            this.parseRewardHistory((JSONObject) result);
        }

        public void onFailure(int code, String msg) {
            if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 461, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                Tools.log("getRewardHistory", msg);
                this.outer.callback.onFailure(9001, msg);
            }
        }
    }

    /**
     * Reads "liveid" from the first response and sends requestLiveAction with it. The second response
     * is handled by LiveActionCallback.
     */
    static class LiveActionInfoCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final CCAtlasClient client;
        final CCAtlasCallBack callback;

        LiveActionInfoCallback(CCAtlasClient client, CCAtlasCallBack callback) {
            this.client = client;
            this.callback = callback;
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 531, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                try {
                    JSONObject jsonObj = ParseUtil.getJsonObj(response.string());
                    // A missing "liveid" does not throw here, so the follow-up request is still sent.
                    EasyCall easyCall = this.client.liveRequestManager.requestLiveAction(jsonObj.optString("liveid"), new LiveActionCallback(this));
                    // The follow-up call is kept in pendingCalls together with the client's other
                    // outstanding calls.
                    this.client.pendingCalls.add(easyCall);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                } catch (ApiException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                }

            }
        }

        public void onFailure(EasyCall call, Throwable t) {
            this.client.notifyFailure(1004, t.getMessage(), this.callback);
        }
    }

    static class LiveActionCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final LiveActionInfoCallback outer;

        LiveActionCallback(LiveActionInfoCallback outer) {
            this.outer = outer;
        }

        public void onFailure(EasyCall call, Throwable t) {
            if (!PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 533, new Class[]{EasyCall.class, Throwable.class}, Void.TYPE).isSupported) {
                this.outer.client.notifyFailure(1004, t.getMessage(), this.outer.callback);
            }
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 532, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                // The body is read outside the try, so only a parse failure is turned into a
                // notifyFailure call.
                String res = response.string();

                try {
                    // Only validates the response; its content is not used
                    ParseUtil.getJsonObj(res);
                    // Reached only when the body parses; the caller's callback gets a null result.
                    this.outer.client.notifySuccess(this.outer.callback, null);
                } catch (Exception ex) {
                    // Parse errors use code 1004, the same code as network failures in onFailure.
                    this.outer.client.notifyFailure(1004, ex.getMessage(), this.outer.callback);
                }

            }
        }
    }

    /**
     * Reads "liveid" from the first response and sends requestLiveUpdate with it. The second response
     * is handled by LiveUpdateCallback.
     */
    static class LiveUpdateInfoCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final CCAtlasClient client;
        final CCAtlasCallBack callback;

        LiveUpdateInfoCallback(CCAtlasClient client, CCAtlasCallBack callback) {
            this.client = client;
            this.callback = callback;
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 536, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                try {
                    JSONObject jsonObj = ParseUtil.getJsonObj(response.string());
                    // A missing "liveid" does not throw here, so the update request is still sent.
                    EasyCall easyCall = this.client.liveRequestManager.requestLiveUpdate(jsonObj.optString("liveid"), new LiveUpdateCallback(this));
                    // The follow-up call is kept in pendingCalls together with the client's other
                    // outstanding calls.
                    this.client.pendingCalls.add(easyCall);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                } catch (ApiException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                }

            }
        }

        public void onFailure(EasyCall call, Throwable t) {
            this.client.notifyFailure(1004, t.getMessage(), this.callback);
        }
    }

    /**
     * Finishes the live-update step that LiveUpdateInfoCallback starts.
     */
    static class LiveUpdateCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final LiveUpdateInfoCallback outer;

        LiveUpdateCallback(LiveUpdateInfoCallback outer) {
            this.outer = outer;
        }

        public void onFailure(EasyCall call, Throwable t) {
            if (!PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 538, new Class[]{EasyCall.class, Throwable.class}, Void.TYPE).isSupported) {
                // A network failure goes to the caller with code 1004.
                this.outer.client.notifyFailure(1004, t.getMessage(), this.outer.callback);
            }
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 537, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                // The body is consumed but not parsed, so any response that arrives counts as success.
                response.string();
                this.outer.client.notifySuccess(this.outer.callback, null);
            }
        }
    }

    /**
     * Reads "liveid" from the first response and sends requestLiveRelease with it. The second response
     * is handled by LiveReleaseCallback.
     */
    static class LiveReleaseInfoCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final CCAtlasClient client;
        final CCAtlasCallBack callback;

        LiveReleaseInfoCallback(CCAtlasClient client, CCAtlasCallBack callback) {
            this.client = client;
            this.callback = callback;
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 541, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                try {
                    JSONObject jsonObj = ParseUtil.getJsonObj(response.string());
                    // A missing "liveid" does not throw here, so the release request is still sent.
                    EasyCall easyCall = this.client.liveRequestManager.requestLiveRelease(jsonObj.optString("liveid"), new LiveReleaseCallback(this));
                    // The follow-up call is kept in pendingCalls together with the client's other
                    // outstanding calls.
                    this.client.pendingCalls.add(easyCall);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                } catch (ApiException ex) {
                    ex.printStackTrace();
                    this.client.notifyFailure(1004, ex.getMessage(), this.callback);
                }

            }
        }

        public void onFailure(EasyCall call, Throwable t) {
            this.client.notifyFailure(1004, t.getMessage(), this.callback);
        }
    }

    static class LiveReleaseCallback implements EasyCallback {
        public static ChangeQuickRedirect changeQuickRedirect;
        final LiveReleaseInfoCallback outer;

        LiveReleaseCallback(LiveReleaseInfoCallback outer) {
            this.outer = outer;
        }

        public void onFailure(EasyCall call, Throwable t) {
            if (!PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 543, new Class[]{EasyCall.class, Throwable.class}, Void.TYPE).isSupported) {
                this.outer.client.notifyFailure(1004, t.getMessage(), this.outer.callback);
            }
        }

        public void onResponse(EasyCall call, EasyResponse response) {
            if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 542, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
                // The body is read outside the try, so only a parse failure is turned into a
                // notifyFailure call.
                String res = response.string();

                try {
                    // Only validates the response; its content is not used
                    ParseUtil.getJsonObj(res);
                    // Reached only when the body parses; the caller's callback gets a null result.
                    this.outer.client.notifySuccess(this.outer.callback, null);
                } catch (Exception ex) {
                    // Parse errors use code 1004, the same code as network failures in onFailure.
                    this.outer.client.notifyFailure(1004, ex.getMessage(), this.outer.callback);
                }

            }
        }
    }

    static class RejoinRoomTask extends TimerTask {
        public static ChangeQuickRedirect changeQuickRedirect;
        final CCAtlasClient client;
        final CCAtlasCallBack callback;

        RejoinRoomTask(CCAtlasClient client, CCAtlasCallBack callback) {
            this.client = client;
            this.callback = callback;
        }

        public void run() {
            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 552, new Class[0], Void.TYPE).isSupported) {
                // With no roomInfo the task does nothing, and callback is never called.
                if (this.client.roomInfo != null) {
                    this.client.requestRoom(this.client.roomInfo.getAreaCode(), this.client.roomToken, "1", new RejoinRoomCallback(this));
                }

            }
        }
    }

    static class RejoinRoomCallback implements CCAtlasCallBack {
        public static ChangeQuickRedirect changeQuickRedirect;
        final RejoinRoomTask outer;

        RejoinRoomCallback(RejoinRoomTask outer) {
            this.outer = outer;
        }

        public void onSuccess(Object result) {
            this.resetRoomState((String) result);
        }

        /**
         * releaseStreams runs while the stream collections are still filled. Everything is cleared and
         * roomContext set to null before the success is posted, so the callback sees an empty room.
         */
        public void resetRoomState(String info) {
            if (!PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 553, new Class[]{String.class}, Void.TYPE).isSupported) {
                this.outer.client.releaseStreams();
                this.outer.client.mNotifyRemoteStreams.clear();
                this.outer.client.subscribedRemoteStreams.clear();
                this.outer.client.pendingRemoteStreams.clear();
                this.outer.client.mSubableRemoteStreams.clear();
                this.outer.client.mAllRemoteStreams.clear();
                this.outer.client.remoteStreamStates.clear();
                // Until the push socket, opened again here, brings the room context, the online-user
                // paths in RewardStartStateCallback report failure 9001.
                this.outer.client.roomContext = null;
                CCSocketManager.getInstance().connect(this.outer.client.roomInfo.getPushUrl());
                this.outer.client.notifySuccess(this.outer.callback, info);
            }
        }

        public void onFailure(int code, String msg) {
            if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 554, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
                // The incoming code is dropped; the caller always receives 1004.
                this.outer.client.notifyFailure(1004, msg, this.outer.callback);
            }
        }
    }
}
