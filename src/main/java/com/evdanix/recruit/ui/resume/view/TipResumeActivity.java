package com.evdanix.recruit.ui.resume.view;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The tip page that leads a user without a resume to create one. */
public class TipResumeActivity extends TitleActivity {
}
