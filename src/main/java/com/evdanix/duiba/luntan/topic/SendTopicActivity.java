package com.evdanix.duiba.luntan.topic;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The forum's screen for writing a new topic. */
public class SendTopicActivity extends TitleActivity {
}
