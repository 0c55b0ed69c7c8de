package com.evdanix.posters.ui;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The user's notices (the My tab's news entry). */
public class PosterNoticeListActivity extends TitleActivity {
}
