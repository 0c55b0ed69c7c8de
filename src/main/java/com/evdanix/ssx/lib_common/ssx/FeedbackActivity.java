package com.evdanix.ssx.lib_common.ssx;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The feedback screen that FeedbackHelper.showFeedback opens. */
public class FeedbackActivity extends TitleActivity {
}
