package com.evdanix.videotransfer.entity;

/** What the player is asked to play: a course (the player screen here starts each at its beginning). */
public class VideoCustomController {
    private final int courseId;

    public VideoCustomController(int courseId, int position, int state) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }
}
