package com.evdanix.ssx.lib_common.ssx.bean;

/** A video course of the course list: type 0 open, 1 VIP, 2 private; state 1 playable. */
public class VideoCourses {
    private int id;
    private int type;
    private int state;
    private int studentNum;
    private String title;
    private String image;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }
}
