package com.evdanix.duiba.luntan.forumhome;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The forum's home screen, opened from the home grid. */
public class ForumHomeActivity extends TitleActivity {
}
