package com.evdanix.ssx.app_ssx.ui.user;

import androidx.fragment.app.Fragment;

import com.evdanix.ssx.app_ssx.R;

/** The My tab: the user centre's entry list. */
public class UserCenterFragment extends Fragment {

    public UserCenterFragment() {
        super(R.layout.ssx_fragment_user_center);
    }
}
