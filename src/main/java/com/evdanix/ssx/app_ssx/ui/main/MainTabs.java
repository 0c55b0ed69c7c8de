package com.evdanix.ssx.app_ssx.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.ui.home.HomeFragment;
import com.evdanix.ssx.app_ssx.ui.user.UserCenterFragment;
import com.evdanix.ssx.app_ssx.ui.video.VideoListFragment;
import com.evdanix.ssx.lib_common.ui.TitleActivity;

/**
 * The launcher's pages, one per tab and, in the course centre, per sub-tab. The tabs are the
 * indices HomeJumpEvent uses: 0 home, 1 book-course centre, 2 course centre (sub 0 video courses,
 * sub 1 live courses), 3 textbooks, 4 My. A part whose page is written returns it from
 * {@link #pages} for its tab; the others show the plainest page with their title.
 */
public class MainTabs {
    public static final int HOME = 0;
    public static final int COURSE_CENTRE = 2;
    public static final int LIVE_COURSES = 1;
    public static final int MY = 4;

    public interface Pages {
        Fragment create(int tab, int sub);
    }

    public static Pages pages = (tab, sub) -> {
        if (tab == HOME) {
            return new HomeFragment();
        }
        if (tab == MY) {
            return new UserCenterFragment();
        }
        if (tab == COURSE_CENTRE && sub == 0) {
            return new VideoListFragment();
        }
        return TitlePage.of(tab, sub);
    };

    /** A page that shows only the title of its tab. */
    public static class TitlePage extends Fragment {

        static TitlePage of(int tab, int sub) {
            Bundle args = new Bundle();
            args.putInt("tab", tab);
            args.putInt("sub", sub);
            TitlePage page = new TitlePage();
            page.setArguments(args);
            return page;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            int tab = requireArguments().getInt("tab");
            return TitleActivity.titleView(inflater.getContext(), tab == COURSE_CENTRE
                    ? getResources().getStringArray(R.array.ssx_course_tab_titles)[requireArguments().getInt("sub")]
                    : getResources().getStringArray(R.array.ssx_main_tab_titles)[tab]);
        }
    }
}
