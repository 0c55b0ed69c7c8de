/*
 * Keeps one fragment per tab and course sub-tab, tagged "tab<tab>.<sub>", and hides or shows it
 * instead of rebuilding it. Taps on either bar, the two EventBus events and the first call in
 * onCreate all go through showTab, the only method that changes currentTab and currentSub. The
 * lifecycle callback registered in onCreate reads those fields to tell which newly made view
 * belongs to the current page.
 */
package com.evdanix.ssx.app_ssx.ui.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evdanix.ssx.app_ssx.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ge.HomeJumpEvent;
import ge.LiveCourseEvent;
import remoteconfig.RemoteConfigManager;
import status.TabSwitchCallbacks;

/**
 * The launcher: bottom tabs (see {@link MainTabs}), switched by a tap or by a HomeJumpEvent. A
 * page that implements TabSwitchCallbacks.Listener hears onEnter once its view exists, onExit when
 * another tab replaces it and onReenter when its tab is chosen again.
 */
public class SSXMainActivity extends AppCompatActivity {
    private static final String TAG = "SSXMainActivity";

    private ViewGroup tabBar;
    private ViewGroup subTabBar;
    /**
     * Starts at -1 before any tab is shown, so until the first showTab currentPage looks up the
     * tag "tab-1.0".
     */
    private int currentTab = -1;
    /**
     * Course sub-tab index; showTab forces it to 0 for every tab but COURSE_CENTRE, so each other
     * tab has a single page tagged "tab<n>.0".
     */
    private int currentSub;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssx_activity_main);
        tabBar = findViewById(R.id.ssx_main_tab_bar);
        subTabBar = findViewById(R.id.ssx_main_sub_tab_bar);
        String[] tabs = getResources().getStringArray(R.array.ssx_main_tab_titles);
        for (int i = 0; i < tabs.length; i++) {
            int tab = i;
            // Tapping the tab already shown keeps its sub-tab, so showTab sees no change and sends
            // onReenter; for example, course tab at sub 2 tapped again gives
            // showTab(COURSE_CENTRE, 2). Tapping another tab starts it at sub 0.
            addTab(tabBar, tabs[i], v -> showTab(tab, tab == currentTab ? currentSub : 0));
        }
        String[] subs = getResources().getStringArray(R.array.ssx_course_tab_titles);
        for (int i = 0; i < subs.length; i++) {
            int sub = i;
            // A sub-tab tap also selects the course tab, so it switches correctly even when
            // another tab is showing.
            addTab(subTabBar, subs[i], v -> showTab(MainTabs.COURSE_CENTRE, sub));
        }
        // Registered with recursive false, so only fragments added directly to this activity's
        // manager reach the callback.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                // Matching against the page for the current fields means only the page showTab
                // just chose hears onEnter when its view is made, during commitNow or later; views
                // made for other pages pass silently.
                if (f == currentPage() && f instanceof TabSwitchCallbacks.Listener) {
                    ((TabSwitchCallbacks.Listener) f).onEnter(currentTab);
                }
            }
        }, false);
        // Registered before the first showTab. Subscribers run on the main thread, which showTab
        // needs because it commits with commitNow.
        EventBus.getDefault().register(this);
        // The update is not awaited; a failure is only logged.
        RemoteConfigManager.getInstance().update()
                .subscribe(() -> { }, e -> Log.w(TAG, "remote config not updated", e));
        showTab(MainTabs.HOME, 0);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps events from reaching showTab on a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeJump(HomeJumpEvent event) {
        showTab(event.getTab(), event.getSub());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveCourse(LiveCourseEvent event) {
        showTab(MainTabs.COURSE_CENTRE, MainTabs.LIVE_COURSES);
    }

    private void addTab(ViewGroup bar, String title, View.OnClickListener onClick) {
        TextView tab = new TextView(this);
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextColor(getResources().getColorStateList(R.color.ssx_main_tab_text, getTheme()));
        tab.setOnClickListener(onClick);
        // Width 0 with weight 1 gives every tab an equal share of the bar.
        bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    private Fragment currentPage() {
        // Tab 2, sub 1 is the fragment tagged "tab2.1"; null until showTab has added it.
        return getSupportFragmentManager().findFragmentByTag("tab" + currentTab + "." + currentSub);
    }

    private void showTab(int tab, int sub) {
        if (tab != MainTabs.COURSE_CENTRE) {
            sub = 0;
        }
        // Read before the fields change, so this is the page being left.
        Fragment old = currentPage();
        // Same tab and sub: nothing is hidden or added, and the page hears only onReenter.
        if (tab == currentTab && sub == currentSub) {
            if (old instanceof TabSwitchCallbacks.Listener) {
                ((TabSwitchCallbacks.Listener) old).onReenter(tab);
            }
            return;
        }
        if (old instanceof TabSwitchCallbacks.Listener) {
            ((TabSwitchCallbacks.Listener) old).onExit(currentTab);
        }
        currentTab = tab;
        currentSub = sub;
        FragmentManager fm = getSupportFragmentManager();
        Fragment page = currentPage();
        // A reused page that already has a view gets no onFragmentViewCreated, so it is entered by
        // hand at the end. A new page, or one without a view, waits for the callback.
        boolean entered = page != null && page.getView() != null;
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides every other fragment in this manager, so the chosen page is the only one of them
        // left visible.
        for (Fragment f : fm.getFragments()) {
            if (f != page) {
                transaction.hide(f);
            }
        }
        if (page == null) {
            transaction.add(R.id.ssx_main_content, MainTabs.pages.create(tab, sub), "tab" + tab + "." + sub);
        } else {
            transaction.show(page);
        }
        // commitNow runs the transaction before the bars update. For a new page it may create the
        // view, whose callback already sees the new currentTab.
        transaction.commitNow();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            // Child i of the bar was added for title i, so it matches tab index i.
            tabBar.getChildAt(i).setSelected(i == tab);
        }
        subTabBar.setVisibility(tab == MainTabs.COURSE_CENTRE ? View.VISIBLE : View.GONE);
        for (int i = 0; i < subTabBar.getChildCount(); i++) {
            subTabBar.getChildAt(i).setSelected(i == sub);
        }
        // A page whose view is made now or later hears onEnter from onFragmentViewCreated.
        if (entered && page instanceof TabSwitchCallbacks.Listener) {
            ((TabSwitchCallbacks.Listener) page).onEnter(tab);
        }
    }
}
