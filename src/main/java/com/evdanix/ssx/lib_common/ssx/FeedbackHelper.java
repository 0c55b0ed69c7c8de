package com.evdanix.ssx.lib_common.ssx;

import android.content.Context;
import android.content.Intent;

/** The customer-service entry of the SSX pages: opens the feedback screen. */
public class FeedbackHelper {
    private static final FeedbackHelper INSTANCE = new FeedbackHelper();

    public static FeedbackHelper getInstance() {
        return INSTANCE;
    }

    public void showFeedback(Context context, boolean fromLive) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }
}
