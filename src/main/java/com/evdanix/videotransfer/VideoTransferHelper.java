package com.evdanix.videotransfer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.videotransfer.entity.UploadBean;
import com.evdanix.videotransfer.entity.VideoCustomController;

/**
 * The way into the video player: opens it for a course and reads the last-watched records the
 * player keeps (preferences "video_record": course id to the title of the video last watched).
 */
public class VideoTransferHelper {
    private static final VideoTransferHelper INSTANCE = new VideoTransferHelper();

    public static VideoTransferHelper getInstance() {
        return INSTANCE;
    }

    /** The course's last-watched record, or null when none of its videos was watched. */
    public UploadBean getLastVideoBeanbyCoureseId(int courseId) {
        return records().contains(String.valueOf(courseId)) ? new UploadBean(courseId) : null;
    }

    /** The title of the course's video last watched, or "". */
    public String getLastVideoInfobyCourseId(int courseId) {
        return records().getString(String.valueOf(courseId), "");
    }

    /** Opens the player; {@code showWxGuide} asks it to show the add-WeChat guide. */
    public void gotoVideoPlay(VideoCustomController controller, boolean showWxGuide) {
        Context context = AppContextHolder.getContext();
        context.startActivity(new Intent(context, VideoPlayActivity.class)
                .putExtra("course_id", controller.getCourseId())
                .putExtra("show_wx_guide", showWxGuide)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private SharedPreferences records() {
        return AppContextHolder.getContext().getSharedPreferences("video_record", Context.MODE_PRIVATE);
    }
}
