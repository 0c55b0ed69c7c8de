package com.bokecc.sskt.base.bean;

import bean.RemoteStream;

/**
 * A remote stream that may be subscribed, with the user it shows and what that user is allowed.
 */
public class SubscribeRemoteStream {
    private RemoteStream remoteStream;
    private int userRole;
    private String userId;
    /** The owner of a screen stream, whose user id is a marker. */
    private String userId2;
    private String userName;
    private boolean allowVideo;
    private boolean allowAudio;
    private boolean allowDraw;
    private boolean setupTeacher;
    private boolean lock;

    public RemoteStream getRemoteStream() { return remoteStream; }

    public void setRemoteStream(RemoteStream remoteStream) { this.remoteStream = remoteStream; }

    public void setUserRole(int userRole) { this.userRole = userRole; }

    public String getUserId() { return userId; }

    public void setUserId(String userId) { this.userId = userId; }

    public void setUserId2(String userId2) { this.userId2 = userId2; }

    public void setUserName(String userName) { this.userName = userName; }

    public void setAllowVideo(boolean allowVideo) { this.allowVideo = allowVideo; }

    public void setAllowAudio(boolean allowAudio) { this.allowAudio = allowAudio; }

    public void setAllowDraw(boolean allowDraw) { this.allowDraw = allowDraw; }

    public void setSetupTeacher(boolean setupTeacher) { this.setupTeacher = setupTeacher; }

    public void setLock(boolean lock) { this.lock = lock; }
}
