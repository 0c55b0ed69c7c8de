package com.evdanix.videotransfer.entity;

/** The last-watched record of a course. */
public class UploadBean {
    private final int courseId;

    public UploadBean(int courseId) {
        this.courseId = courseId;
    }

    public int getCourseId() {
        return courseId;
    }
}
