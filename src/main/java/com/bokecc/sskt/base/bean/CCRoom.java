package com.bokecc.sskt.base.bean;

/**
 * The room a client has joined.
 */
public class CCRoom {
    private final String roomId;

    public CCRoom(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomId() { return roomId; }
}
