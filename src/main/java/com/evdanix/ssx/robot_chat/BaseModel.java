package com.evdanix.ssx.robot_chat;

/** The app server's reply {"code":…,"msg":…,"data":…} as the robot-chat calls read it (code and data); code 200 is success. */
public class BaseModel<T> {
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
