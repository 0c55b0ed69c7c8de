package com.evdanix.videotransfer.entity;

/** What the player is asked to play: a course, from its video at {@code position}, and the course's state. */
public class VideoCustomController {
    private final int courseId;
    private final int position;
    private final int state;

    public VideoCustomController(int courseId, int position, int state) {
        this.courseId = courseId;
        this.position = position;
        this.state = state;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getPosition() {
        return position;
    }

    public int getState() {
        return state;
    }
}
