package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

/**
 * A user online in the room, one user id being one user. Lianmai status: 0 none, 1 hand raised,
 * 2 going up to the mic, 3 on the mic, 4 invited, 5 going up after an invite; the status before
 * the latest update is kept beside it.
 */
public class CCUser {
    private final String userId;
    private final String userName;
    /** 0 teacher, 1 student, 4 inspector. */
    private final int userRole;
    private final String streamId;
    private final int lianmaiStatus;
    private int lianmaiStatusPre;
    private final boolean lock;
    private final boolean upmai;
    private UserSetting userSetting;

    public CCUser(JSONObject user) {
        userId = user.optString("id");
        userName = user.optString("name");
        userRole = user.optInt("role");
        streamId = user.optString("stream_id");
        lianmaiStatus = user.optInt("lianmai_status");
        lock = user.optBoolean("lock");
        upmai = user.optBoolean("upmai");
        userSetting = new UserSetting(user.has("setting") ? user.optJSONObject("setting") : new JSONObject());
    }

    public String getUserId() { return userId; }

    public String getUserName() { return userName; }

    public int getUserRole() { return userRole; }

    public String getStreamId() { return streamId; }

    public int getLianmaiStatus() { return lianmaiStatus; }

    public int getLianmaiStatusPre() { return lianmaiStatusPre; }

    public void setLianmaiStatusPre(int lianmaiStatusPre) { this.lianmaiStatusPre = lianmaiStatusPre; }

    public boolean isLock() { return lock; }

    public boolean isUpmai() { return upmai; }

    public UserSetting getUserSetting() { return userSetting; }

    public void setUserSetting(UserSetting userSetting) { this.userSetting = userSetting; }

    @Override
    public boolean equals(Object o) {
        return o instanceof CCUser && userId.equals(((CCUser) o).userId);
    }

    @Override
    public int hashCode() {
        return userId.hashCode();
    }
}
