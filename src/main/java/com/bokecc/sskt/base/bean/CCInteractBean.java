package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

/**
 * What the room reply tells the joined user: the room and its speak settings, who the user is,
 * the live and the room's push socket.
 */
public class CCInteractBean {
    private final CCRoom room;
    private final String areaCode;
    private final String userId;
    private final String userName;
    private final String liveId;
    private final String pushUrl;
    /** 0: no speaking on the mic; other values are the room's speak modes (3: hand up over the socket). */
    private final int lianmaiMode;
    private final int roomMaxMaiCount;
    private final int template;
    /** 1: inter-cut media streams are shown. */
    private final int insertMediaType;
    /** The teacher's streams are shown whatever the teacher's speak status. */
    private final boolean presenterStreamSub;

    public CCInteractBean(JSONObject reply) {
        JSONObject roomJson = reply.has("room") ? reply.optJSONObject("room") : new JSONObject();
        JSONObject user = reply.has("user") ? reply.optJSONObject("user") : new JSONObject();
        room = new CCRoom(roomJson.optString("id"));
        areaCode = reply.optString("area_code");
        userId = user.optString("id");
        userName = user.optString("name");
        liveId = reply.optString("live_id");
        pushUrl = reply.optString("push_url");
        lianmaiMode = roomJson.optInt("lianmai_mode");
        roomMaxMaiCount = roomJson.optInt("max_mai_count");
        template = roomJson.optInt("template");
        insertMediaType = roomJson.optInt("insert_media_type");
        presenterStreamSub = roomJson.optBoolean("presenter_stream_sub");
    }

    public CCRoom getRoom() { return room; }

    public String getAreaCode() { return areaCode; }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }

    public String getLiveId() { return liveId; }

    public String getPushUrl() { return pushUrl; }

    public int getLianmaiMode() { return lianmaiMode; }

    public int getRoomMaxMaiCount() { return roomMaxMaiCount; }

    public int getTemplate() { return template; }

    public int getInsertMediaType() { return insertMediaType; }

    public boolean getPresenter_stream_sub() { return presenterStreamSub; }
}
