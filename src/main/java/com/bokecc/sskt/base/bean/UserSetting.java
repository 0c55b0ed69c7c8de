package com.bokecc.sskt.base.bean;

import org.json.JSONObject;

/**
 * What a user in the room is allowed: video, audio, drawing, and acting as the teacher.
 */
public class UserSetting {
    private final boolean allowVideo;
    private final boolean allowAudio;
    private final boolean allowDraw;
    private final boolean setupTeacher;

    public UserSetting(JSONObject setting) {
        allowVideo = setting.optBoolean("allow_video");
        allowAudio = setting.optBoolean("allow_audio");
        allowDraw = setting.optBoolean("allow_draw");
        setupTeacher = setting.optBoolean("setup_teacher");
    }

    public boolean isAllowVideo() { return allowVideo; }

    public boolean isAllowAudio() { return allowAudio; }

    public boolean isAllowDraw() { return allowDraw; }

    public boolean isSetupTeacher() { return setupTeacher; }
}
