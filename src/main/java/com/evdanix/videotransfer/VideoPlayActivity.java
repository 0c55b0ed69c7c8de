package com.evdanix.videotransfer;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The player screen in its plainest form: the course it plays and, when asked, the add-WeChat guide. */
public class VideoPlayActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getString(R.string.ssx_video_play, getIntent().getIntExtra("course_id", 0));
        if (getIntent().getBooleanExtra("show_wx_guide", false)) {
            text += "\n" + getString(R.string.ssx_video_wx_guide);
        }
        setContentView(TitleActivity.titleView(this, text));
    }
}
