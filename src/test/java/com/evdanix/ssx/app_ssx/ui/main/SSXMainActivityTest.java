/*
 * Robolectric tests of how the launcher activity switches tabs. setUp swaps the static
 * MainTabs.pages factory so tab 0 and sub-tab 0 of tab 2 become ProbePage instances, while every
 * other slot still comes from the saved factory; tearDown puts the saved factory back. ProbePage
 * appends each enter, exit and reenter callback to a static list that setUp clears, so a test can
 * compare the whole callback order as one string. The shown page is the one fragment that is not
 * hidden, and title pages are told apart by the text of their root view.
 */
package com.evdanix.ssx.app_ssx.ui.main;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bokecc.common.utils.Tools;
import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.SsxTesting;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ge.HomeJumpEvent;
import ge.LiveCourseEvent;
import remoteconfig.RemoteConfigManager;
import status.TabSwitchCallbacks;

@RunWith(RobolectricTestRunner.class)
public class SSXMainActivityTest {
    /** A tab page that records what the launcher tells it, and whether its view existed then. */
    public static class ProbePage extends Fragment implements TabSwitchCallbacks.Listener {
        /**
         * Static so that all pages the activity's factory creates write to one list, which
         * outlives each test and is therefore cleared in setUp.
         */
        static final List<String> calls = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A plain view makes getView() non-null, so onEnter adds its suffix only when it is
            // called before onCreateView has run.
            return new View(inflater.getContext());
        }

        /**
         * The tests expect the tab index here: entering sub-tab 0 of tab 2 records "enter2".
         */
        public void onEnter(int position) { calls.add("enter" + position + (getView() == null ? " before its view" : "")); }
        public void onExit(int position) { calls.add("exit" + position); }
        public void onReenter(int position) { calls.add("reenter" + position); }
    }

    @Rule public final SsxTesting ssx = new SsxTesting();
    private final MainTabs.Pages titlePages = MainTabs.pages;

    @Before
    public void setUp() {
        ProbePage.calls.clear();
        // Reads as tab == 0 || (tab == 2 && sub == 0) because && binds tighter, so (2, 1) and (3,
        // 0) fall through to the saved factory and yield title pages.
        MainTabs.pages = (tab, sub) -> tab == 0 || tab == 2 && sub == 0 ? new ProbePage() : titlePages.create(tab, sub);
    }

    @After
    public void tearDown() {
        MainTabs.pages = titlePages;
    }

    private static Fragment shownPage(SSXMainActivity activity) {
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Fails on a second visible fragment, so the result is the single page being shown, or
            // null when every fragment is hidden.
            if (!f.isHidden()) { assertNull("one page shown", shown); shown = f; }
        }
        return shown;
    }

    private static String shownTitle(SSXMainActivity activity) {
        // Assumes the shown page's root view is a TextView, which holds for title pages but not
        // for ProbePage.
        return ((TextView) shownPage(activity).getView()).getText().toString();
    }

    private static View tab(SSXMainActivity activity, int bar, int index) {
        // Tabs are found by child index in the bar's ViewGroup, so the index must follow the order
        // of the tabs in the bar.
        return ((ViewGroup) activity.findViewById(bar)).getChildAt(index);
    }

    @Test
    public void startOpensOnHomeWithAppContextAndServerReachable() throws Exception {
        // Every slot gets a title page here, including home, so the home title can be read.
        MainTabs.pages = MainTabs.TitlePage::of;
        SSXMainActivity activity = ssx.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the config fetched from the test server has a value for this key, which
        // shows the network path works right after start.
        SsxTesting.await("remote config from the server", () -> !RemoteConfigManager.getInstance().getConfig(app, "tmall_name").isEmpty());
        assertEquals("首页", shownTitle(activity));
        assertTrue(tab(activity, R.id.ssx_main_tab_bar, 0).isSelected());
        // Startup must have set both context holders to the application itself.
        for (Object context : new Object[]{AppContextHolder.getContext(), Tools.getContext()}) {
            assertSame(app, context);
        }
    }

    @Test
    public void homeJumpEventSwitchesTabAndEntersIt() {
        SSXMainActivity activity = ssx.launch();
        // The jump exits the home ProbePage and enters the ProbePage at sub-tab 0, which records
        // the first three calls.
        EventBus.getDefault().post(new HomeJumpEvent(2, 0));
        assertTrue(shownPage(activity) instanceof ProbePage);
        assertTrue(tab(activity, R.id.ssx_main_tab_bar, 2).isSelected());
        assertTrue(tab(activity, R.id.ssx_main_sub_tab_bar, 0).isSelected());
        // Moving to sub-tab 1 exits the tab 2 ProbePage; the later jump to tab 3 leaves a title
        // page, so it records nothing.
        EventBus.getDefault().post(new HomeJumpEvent(2, 1));
        assertEquals("直播课程", shownTitle(activity));
        EventBus.getDefault().post(new HomeJumpEvent(3, 0));
        assertEquals("教材", shownTitle(activity));
        // Tab 3 has no sub-tabs here, so the sub-tab bar is GONE rather than just invisible.
        assertEquals(View.GONE, activity.findViewById(R.id.ssx_main_sub_tab_bar).getVisibility());
        // No entry carries the suffix, so each page's view existed when the page was entered.
        assertEquals("[enter0, exit0, enter2, exit2]", ProbePage.calls.toString());
    }

    @Test
    public void shownTabIsReenteredAndAReturnEntersTheKeptPage() {
        SSXMainActivity activity = ssx.launch();
        // Clicking the tab that is already shown calls onReenter, not onEnter.
        tab(activity, R.id.ssx_main_tab_bar, 0).performClick();
        // The event opens the same page as HomeJumpEvent(2, 1), exiting home on the way.
        EventBus.getDefault().post(new LiveCourseEvent());
        assertEquals("直播课程", shownTitle(activity));
        tab(activity, R.id.ssx_main_tab_bar, 2).performClick();
        // Tab 2 comes back on its last sub-tab instead of sub-tab 0; a reset would have shown a
        // ProbePage and recorded an enter2.
        assertEquals("直播课程", shownTitle(activity));
        // Fragments are tagged "tab<tab>.<sub>", so this grabs the home instance before leaving
        // it.
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("tab0.0");
        tab(activity, R.id.ssx_main_tab_bar, 0).performClick();
        // Home is hidden and shown again, not recreated, and coming back to it records a plain
        // enter0.
        assertSame(home, shownPage(activity));
        assertEquals("[enter0, reenter0, exit0, enter0]", ProbePage.calls.toString());
    }
}
