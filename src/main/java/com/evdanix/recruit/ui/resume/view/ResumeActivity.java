package com.evdanix.recruit.ui.resume.view;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The user's resume. */
public class ResumeActivity extends TitleActivity {
}
