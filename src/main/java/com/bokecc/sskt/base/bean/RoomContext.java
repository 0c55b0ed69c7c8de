package com.bokecc.sskt.base.bean;

import java.util.ArrayList;

/**
 * The room as it is now: its online users.
 */
public class RoomContext {
    private ArrayList<CCUser> onLineUsers = new ArrayList<>();

    public ArrayList<CCUser> getOnLineUsers() { return onLineUsers; }

    public void setOnLineUsers(ArrayList<CCUser> onLineUsers) { this.onLineUsers = onLineUsers; }
}
