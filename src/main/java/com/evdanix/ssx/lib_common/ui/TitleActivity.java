package com.evdanix.ssx.lib_common.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/** The plainest screen: it shows its title, the label the manifest gives it. */
public class TitleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(titleView(this, getTitle()));
    }

    /** The plainest page's view: {@code text} in the middle. */
    public static TextView titleView(Context context, CharSequence text) {
        TextView title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(18);
        title.setText(text);
        return title;
    }
}
