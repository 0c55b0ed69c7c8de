package com.evdanix.ssx.app_ssx.ui.home;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The recruitment screen, opened from the home grid and the My tab's job entry. */
public class SSXRecruitActivity extends TitleActivity {
}
