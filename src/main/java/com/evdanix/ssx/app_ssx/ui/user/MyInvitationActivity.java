package com.evdanix.ssx.app_ssx.ui.user;

import com.evdanix.ssx.lib_common.ui.TitleActivity;

/** The user's invitations, reached by the route /ssx/user/MyInvitationActivity. */
public class MyInvitationActivity extends TitleActivity {
}
