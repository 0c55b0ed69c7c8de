/*
 * Tests the home tab's function grid, the shop card and the My tab of SSXMainActivity against the
 * app server that the SsxTesting rule starts for each test. setUp routes /home/funCenter to
 * whatever funCenter holds when the request arrives and reloads remote config. Each test then
 * launches the activity and clicks entries; launchHome also waits for the grid. Results are read
 * from the fragment shown, the intents recorded by the shadow application, shown dialogs and
 * toasts, and the analytics events logged under the MobclickAgent tag. UserSession.login turns the
 * guest into user 7, and installWeChat provides the mini-program side for the entries that need
 * it.
 */
package com.evdanix.ssx.app_ssx.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evdanix.duiba.luntan.forumhome.ForumHomeActivity;
import com.evdanix.duiba.luntan.topic.SendTopicActivity;
import com.evdanix.posters.ui.PosterBannerView;
import com.evdanix.posters.ui.PosterNoticeListActivity;
import com.evdanix.recruit.ui.resume.view.ResumeActivity;
import com.evdanix.recruit.ui.resume.view.TipResumeActivity;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.SsxTesting;
import com.evdanix.ssx.app_ssx.SsxTesting.WeChat;
import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;
import com.evdanix.ssx.app_ssx.ui.user.MyInvitationActivity;
import com.evdanix.ssx.app_ssx.ui.user.UserCenterFunctionsView;
import com.evdanix.ssx.lib_common.ssx.FeedbackActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import appserver.AppServer;
import pay.webview.PayWebActivity;
import remoteconfig.RemoteConfigManager;
import session.UserSession;
import wb.MockExamActivity;

/** The home and My tabs as the launcher shows them, on the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndMyTabsTest {
    /**
     * The rule starts the server before each test, and after it destroys any launched activity and
     * stops the server.
     */
    @Rule public final SsxTesting ssx = new SsxTesting();
    private final AppServer server = ssx.server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The route reads this field on every request, so a test may replace it after setUp as long as
     * it does so before launching. With mockLimit 0 the mock exam requires login; with 1 a guest
     * is let in.
     */
    private String funCenter = "{\"liveCourseEntrance\":{\"states\":1},\"mockConfig\":{\"mock\":1,\"mockLimit\":0}}";
    private SSXMainActivity activity;

    @Before
    public void setUp() {
        server.route("/home/funCenter", ex -> AppServer.ok(funCenter));
        // Blocks until the config update completes, before any activity is launched.
        RemoteConfigManager.getInstance().update().blockingAwait();
    }

    private RecyclerView launchHome(String badge) throws Exception {
        activity = ssx.launch();
        RecyclerView grid = activity.findViewById(R.id.ssx_home_functions);
        // Nine rows and the expected text in row 0's badge mean the function-centre response, or
        // its failure, has been applied; the two different badge texts passed by the tests show
        // that it depends on that response.
        SsxTesting.await("grid", () -> grid.getChildCount() == 9 && badge.equals(badge(grid, 0).getText().toString()));
        return grid;
    }

    private static TextView badge(RecyclerView grid, int row) {
        return grid.getChildAt(row).findViewById(R.id.ssx_home_fun_tv_state);
    }

    private String shownTab() {
        // The shown tab is the tag of the first fragment, in the manager's list order, that is not
        // hidden.
        return activity.getSupportFragmentManager().getFragments().stream().filter(f -> !f.isHidden()).findFirst().get().getTag();
    }

    private static List<String> events() {
        // The analytics calls appear as log lines under that tag; stripping the event prefix
        // leaves the event ids the tests compare.
        return ShadowLog.getLogsForTag("MobclickAgent").stream().map(item -> item.msg.replace("event ", "")).collect(Collectors.toList());
    }

    private Intent nextStarted() {
        // Takes the oldest started intent not yet taken, or null when no activity was started
        // since.
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void gridShowsIconsTitlesAndBadgesAlsoOnReusedRows() throws Exception {
        RecyclerView grid = launchHome("直播中");
        // Titles and type codes pair by index, and each row's icon is the drawable named
        // ssx_ic_home_fun_ followed by its type; 108 and 110 are not in the grid.
        String[] titles = {"课程中心", "笔记中心", "直播课", "题库", "模考", "论坛", "发帖", "教材", "招聘"};
        int[] types = {101, 102, 103, 104, 105, 106, 107, 109, 111};
        for (int i = 0; i < 9; i++) {
            View row = grid.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.ssx_tv_home_fun)).getText().toString());
            assertEquals(app.getResources().getIdentifier("ssx_ic_home_fun_" + types[i], "drawable", app.getPackageName()),
                    shadowOf(((ImageView) row.findViewById(R.id.ssx_iv_home_fun_icon)).getDrawable()).getCreatedFromResId());
            // Only the first two rows carry a badge; the rest hide it.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, badge(grid, i).getVisibility());
        }
        assertEquals("书课包", badge(grid, 1).getText().toString());
        // Row 0's badge is animated, seen as a rotation or a scale away from its resting value.
        assertTrue("shaking", badge(grid, 0).getRotation() != 0 || badge(grid, 0).getScaleX() != 1);

        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder bound first to row 1, which shows a badge, and then to row 5 must hide the
        // badge again, so binding resets visibility instead of keeping the previous row's state.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(grid, 0);
        adapter.onBindViewHolder(reused, 1);
        adapter.onBindViewHolder(reused, 5);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.ssx_home_fun_tv_state).getVisibility());
    }

    @Test
    public void itemsJumpToTheirTabsAndOpenTheirScreens() throws Exception {
        RecyclerView grid = launchHome("直播中");
        grid.getChildAt(0).performClick();
        // Row 0 first shows tab2.1 and then moves to tab2.0 200 ms later, so the looper is run in
        // two stages.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tab2.1", shownTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("tab2.0", shownTab());
        grid.getChildAt(1).performClick();
        assertEquals("tab1.0", shownTab());
        grid.getChildAt(2).performClick();
        assertEquals("tab2.1", shownTab());
        grid.getChildAt(7).performClick();
        assertEquals("tab3.0", shownTab());
        // As a guest, the live-course row only switches tabs and shows no planner dialog.
        assertNull("no planner dialog for a guest", ShadowDialog.getLatestDialog());
        grid.getChildAt(3).performClick();
        assertEquals("com.evdanix.qbank.ui.home.QbankHomeActivity", nextStarted().getComponent().getClassName());
        // From here on, starting an intent that no declared activity resolves throws, so rows 5
        // and 8 must open declared screens.
        shadowOf(app).checkActivities(true);
        grid.getChildAt(5).performClick();
        assertOpens(ForumHomeActivity.class, nextStarted());
        grid.getChildAt(8).performClick();
        assertOpens(SSXRecruitActivity.class, nextStarted());
        // Seven clicks log eight events, and the list is compared whole, so both order and count
        // matter.
        assertEquals(List.of("sy_gkk_icon", "sy_zbk_icon", "sy_jc_icon", "sytiku", "sy_tk_icon", "syluntan", "sy_dy_icon",
                "sy_qz_icon"), events());
    }

    @Test
    public void loginGatesPlannerMockExamAndPosting() throws Exception {
        RecyclerView grid = launchHome("直播中");
        shadowOf(app).checkActivities(true);
        // For a guest, mock exam and posting each show a dialog and start nothing; only the mock
        // exam click logs an event.
        grid.getChildAt(4).performClick();
        grid.getChildAt(6).performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(nextStarted());
        assertEquals(List.of("sy_mnk_icon"), events());

        UserSession.login(7, "", "", "", false);
        grid.getChildAt(4).performClick();
        Intent exam = nextStarted();
        assertOpens(MockExamActivity.class, exam);
        // With mockLimit 0 the exam opens unlimited, and the user key is the logged-in id as a
        // string.
        assertFalse(exam.getBooleanExtra("limited", true));
        assertEquals("7", exam.getStringExtra("userKey"));
        grid.getChildAt(6).performClick();
        assertOpens(SendTopicActivity.class, nextStarted());
        SsxTesting.installWeChat();
        // With the mini-program side installed, two clicks on the live-course row add only one
        // planner dialog, three in all.
        grid.getChildAt(2).performClick();
        grid.getChildAt(2).performClick();
        assertEquals("planner dialog once a day", 3, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The launch from the positive button reaches the recorded launches later, so it is
        // awaited.
        SsxTesting.await("planner launched", () -> !WeChat.launches.isEmpty());
        assertTrue(WeChat.launches.get(0).contains("&scene=home_page&position=Pop_up5_button&action=5"));
        assertTrue(events().containsAll(List.of("sy_tw_icon", "Pop_up5_pv", "Pop_up5_button")));
    }

    @Test
    public void limitedMockExamNeedsNoLogin() throws Exception {
        // Replaced after setUp but before launch, so the route already serves mockLimit 1, and a
        // guest gets the limited exam at once.
        funCenter = "{\"liveCourseEntrance\":{\"states\":1},\"mockConfig\":{\"mock\":1,\"mockLimit\":1}}";
        launchHome("直播中").getChildAt(4).performClick();
        assertTrue(nextStarted().getBooleanExtra("limited", false));
    }

    @Test
    public void withoutFunctionCentreTheGridStillShowsAndMockExamOnlyCounts() throws Exception {
        // The error body is returned without AppServer.ok, so the function-centre request fails;
        // the grid still shows nine rows, but row 0's badge shows a different text.
        server.route("/home/funCenter", ex -> "{\"code\":500,\"msg\":\"down\"}");
        RecyclerView grid = launchHome("热门");
        // Without that data, the mock exam click neither opens a screen nor asks the guest to log
        // in, yet its event is still logged.
        grid.getChildAt(4).performClick();
        assertNull(nextStarted());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no live course: straight to the video courses", "tab0.0", shownTab());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The switch to tab2.0 after 200 ms happens here too, whichever tab came first.
        assertEquals("tab2.0", shownTab());
        assertEquals(List.of("sy_mnk_icon", "sy_gkk_icon"), events());
    }

    @Test
    public void tmallCardShowsBannerShopNameAndTag() throws Exception {
        launchHome("直播中");
        View card = activity.findViewById(R.id.ssx_home_tmall_shop);
        // The card stays hidden until its data arrives, so its visibility is awaited.
        SsxTesting.await("card", () -> card.getVisibility() == View.VISIBLE);
        PosterBannerView banner = card.findViewById(R.id.tmall_shop_banner);
        // Both banner pages come from the server's data, and the first carries its title as its
        // content description.
        assertEquals(2, banner.getChildCount());
        assertEquals("天猫旗舰店 教材专区", banner.getChildAt(0).getContentDescription());
        assertEquals("SSX官方旗舰店", ((TextView) card.findViewById(R.id.ssx_home_tmall_shop_label)).getText().toString());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tv_tmall_tab).getVisibility());
    }

    private UserCenterFunctionsView openMyTab() {
        // Child 4 of the tab bar is the My tab.
        activity = ssx.launch();
        ((ViewGroup) activity.findViewById(R.id.ssx_main_tab_bar)).getChildAt(4).performClick();
        // Activity checking is turned on only after the launch; from then on every started intent
        // must resolve.
        shadowOf(app).checkActivities(true);
        return activity.findViewById(R.id.ssx_user_center_functions);
    }

    @Test
    public void myTabTellsAGuestToLogInWhereTheCodeSaysSo() throws Exception {
        UserCenterFunctionsView my = openMyTab();
        for (int id : new int[]{R.id.ll_order, R.id.ll_coupons, R.id.llv_wallet, R.id.ll_resume, R.id.ll_collect,
                R.id.ll_invitation, R.id.ll_feedback, R.id.ll_comment}) {
            // Resetting before each click makes sure the asserted toast came from this entry and
            // not from an earlier one.
            ShadowToast.reset();
            my.findViewById(id).performClick();
            assertEquals("请登录后查看", ShadowToast.getTextOfLatestToast());
        }
        // None of the eight guarded entries started anything.
        assertNull(nextStarted());
        my.findViewById(R.id.ll_job_wanted).performClick();
        assertOpens(SSXRecruitActivity.class, nextStarted());
        my.findViewById(R.id.ll_news).performClick();
        assertOpens(PosterNoticeListActivity.class, nextStarted());
        // Opening the news list marks the notice as read in the ssx_app preferences.
        assertTrue(app.getSharedPreferences("ssx_app", 0).getBoolean("notice_read", false));
        my.findViewById(R.id.ll_agreement).performClick();
        Intent agreement = nextStarted();
        assertOpens(PayWebActivity.class, agreement);
        assertEquals("file:///android_asset/ssx_agreement.html", agreement.getStringExtra("url"));
        // All sixteen events from these eleven clicks are compared as one list, so a missing,
        // extra or reordered event fails the test.
        assertEquals(List.of("ucdingdan", "wd_dd_list", "ucyouhui", "wd_yhq_list", "wd_qb_list", "wd_jl_list", "wd_sc_list",
                "uctizi", "wd_dy_list", "ucyijian", "wd_yjfk_list", "uchaoping", "wd_sghp_list", "wd_qz_list", "we_xx_list",
                "wd_xysm_list"), events());
    }

    @Test
    public void myTabOpensEachEntryForAUser() throws Exception {
        UserSession.login(7, "", "", "", false);
        UserCenterFunctionsView my = openMyTab();
        my.findViewById(R.id.ll_order).performClick();
        // With the server's default config, the order list uses the xnOrderList type and the
        // user's id.
        assertTrue(nextStarted().getStringExtra("url").endsWith("wap?urlType=xnOrderList&userId=7"));
        // The device id is set before the coupons click, which carries it as deviceId in the URL.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        my.findViewById(R.id.ll_coupons).performClick();
        Intent coupons = nextStarted();
        assertOpens(PayWebActivity.class, coupons);
        assertEquals("67", coupons.getStringExtra("urlType"));
        assertTrue(coupons.getStringExtra("url").endsWith("wap?urlType=67&appType=1&deviceId=dev1"));
        SsxTesting.installWeChat();
        my.findViewById(R.id.llv_wallet).performClick();
        // Compared whole, so the program name, the page path with its mobile and sku parameters,
        // and every other launch argument must match.
        assertEquals("[launchWXMiniprogram[YOUR_WX_APP_ID, gh_wallet_mini, pages/wallet/index?mobile=&sku=1, 0, ]]",
                WeChat.launches.toString());
        my.findViewById(R.id.ll_invitation).performClick();
        assertOpens(MyInvitationActivity.class, nextStarted());
        my.findViewById(R.id.ll_feedback).performClick();
        assertOpens(FeedbackActivity.class, nextStarted());
        my.findViewById(R.id.ll_collect).performClick();
        my.findViewById(R.id.ll_comment).performClick();
        assertNull("no store to rate in, and no crash", nextStarted());
        // None of the clicks in this test produced a toast for the logged-in user.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void couponsNeedADeviceIdAndOrdersFollowXnType() throws Exception {
        // An xnType of 1 from the config switches the order list to the orderList type.
        server.route("/config", ex -> AppServer.ok("{\"xnType\":\"1\"}"));
        RemoteConfigManager.getInstance().update().blockingAwait();
        UserSession.login(7, "", "", "", false);
        UserCenterFunctionsView my = openMyTab();
        // With no device id, the coupons entry shows a permission toast and starts nothing.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        my.findViewById(R.id.ll_coupons).performClick();
        assertEquals("请打开读取手机设备信息权限", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        my.findViewById(R.id.ll_order).performClick();
        assertTrue(nextStarted().getStringExtra("url").endsWith("wap?urlType=orderList&userId=7"));
    }

    @Test
    public void resumeOpensTheTipPageOnlyWithoutAResumeAndWithThePermission() throws Exception {
        UserSession.login(7, "", "", "", false);
        View resume = openMyTab().findViewById(R.id.ll_resume);
        // resume_state in the tool_core preferences decides where the resume entry goes: unset or
        // "0" opens the tip page, and "1" opens the resume itself.
        android.content.SharedPreferences state = app.getSharedPreferences("tool_core", 0);
        resume.performClick();
        assertOpens(TipResumeActivity.class, nextStarted());
        state.edit().putString("resume_state", "0").commit();
        resume.performClick();
        assertOpens(TipResumeActivity.class, nextStarted());
        state.edit().putString("resume_state", "1").commit();
        resume.performClick();
        assertOpens(ResumeActivity.class, nextStarted());
        // With the config emptied, state "0" opens the resume screen as well, so the tip page also
        // depends on a value from the server's remote config.
        server.route("/config", ex -> AppServer.ok("{}"));
        RemoteConfigManager.getInstance().update().blockingAwait();
        state.edit().putString("resume_state", "0").commit();
        resume.performClick();
        assertOpens(ResumeActivity.class, nextStarted());
    }
}
