package com.evdanix.ssx.lib_common.ssx;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The feedback screen that ZegoSdk.showFeedback opens. */
public class FeedbackActivity extends TitleActivity {
}
