package com.bokecc.sskt.base.bean;

/**
 * Whether the room's class has started, and the id of its live.
 */
public class CCStartBean {
    private final boolean start;
    private final String liveId;

    public CCStartBean(boolean start, String liveId) {
        this.start = start;
        this.liveId = liveId;
    }

    public boolean getStart() { return start; }

    public String getLiveId() { return liveId; }
}
