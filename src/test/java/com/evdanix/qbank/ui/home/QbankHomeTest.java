/*
 * Runs end-to-end Robolectric tests of the question-bank home page against a local AppServer stub
 * that serves files under stubs/appserver/data, with routes replaced per test. setUp points the
 * app config at the stub, resets the subject and VIP singletons, and records the page's local
 * broadcasts to the app as "type source" strings. Each test opens the page as the app does, then
 * drives clicks, pulls, EventBus posts and changed stub replies. Because replies arrive on
 * background threads, tests poll the views with await instead of reading them at once. tearDown
 * destroys the page, releases any reply held by the semaphore, and stops the stub.
 */
package com.evdanix.qbank.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evdanix.module_frame.integral.IntegralAExportHelper;
import com.evdanix.module_frame.integral.IntegralVipSkuEntity;
import com.evdanix.qbank.R;
import com.evdanix.qbank.api.AppInfo;
import com.evdanix.qbank.api.UserInfo;
import com.evdanix.qbank.bean.event.RefreshVipEvent;
import com.evdanix.qbank.ui.home.fragment.QbankNetWorkErrorFragment;
import com.evdanix.qbank.ui.home.fragment.QbankNotDataFragment;
import com.evdanix.qbank.ui.list.QbankPSCListActivity;
import com.evdanix.qbank.ui.points.QbankTestingPointsFragmentNew;
import com.evdanix.qbank.ui.special.fragment.QbankSpecialListFragment;
import com.evdanix.qbank.view.QbankCommonDialog;
import com.evdanix.qbank.view.QbankServerBusyDialog;
import com.evdanix.qbank_transfer.QbankTransferHelper;
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo;
import com.evdanix.qbank_transfer.bean.QbankZTToAppletEvent;
import com.evdanix.ssx.app_ssx.SsxTesting;
import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import appconfig.AppConfig;
import appserver.AppServer;
import remoteconfig.RemoteConfigManager;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class QbankHomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests replace single routes with server.route; unreplaced routes answer from the files in
     * this folder.
     */
    private final AppServer server = new AppServer(new File("stubs/appserver/data"));
    /** The question bank's requests to the app, "type source". */
    private final List<String> requests = new ArrayList<>();
    /** Holds the app server's replies while the page is offline. */
    private final Semaphore unreachable = new Semaphore(0);
    /**
     * controller stays null until open() runs, which is why tearDown checks it before destroying
     * the activity.
     */
    private ActivityController<QbankHomeActivity> controller;
    private QbankHomeActivity page;

    @Before
    public void setUp() throws Exception {
        // start() returns the stub's base URL, so every request the page makes goes to the stub.
        AppConfig.getInstance().setServerUrl(server.start());
        // These singletons are process-wide, so each test resets them to start with no subject and
        // no VIP state.
        AppInfo.INSTANCE.setSubjectId(0);
        AppInfo.INSTANCE.setSubjectName("");
        UserInfo.INSTANCE.setUserVip(false);
        IntegralAExportHelper.getInstance().vipSku = null;
        // The action is the package name plus ".QBANK_ACTION". A missing "source" extra gives
        // null, so an entry like "3 null" means a request of type 3 without a source.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                requests.add(intent.getIntExtra("QBANK_ACTION_TYPE", 0) + " " + intent.getStringExtra("source"));
            }
        }, new IntentFilter(app.getPackageName() + ".QBANK_ACTION"));
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        // A test may leave a route blocked in acquire; releasing 100 permits lets any such handler
        // return before the server is stopped.
        unreachable.release(100);
        server.stop();
    }

    private void config(String json) {
        server.route("/config", ex -> AppServer.ok(json));
        // blockingAwait waits until the new remote config is fetched, so the page sees it on its
        // next load.
        RemoteConfigManager.getInstance().update().blockingAwait();
    }

    /** Opens the home page as the home grid does. */
    private void open() {
        QbankTransferHelper.toHomePage();
        // The activity is built from the intent that toHomePage started, so it gets the same
        // extras. setup() takes it through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(QbankHomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        page = controller.get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 10 ms of real time for background replies, then moves the paused main
        // looper 50 ms ahead to run delayed posts. After 300 rounds, about 3 s, the assertion
        // fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the questions-done count. */
    private void awaitCount(String count) throws InterruptedException {
        await(() -> count.equals(text(R.id.qbank_home_topic_quantity_tv)));
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return page.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        page.findViewById(id).performClick();
        // Clicks often post their work, so the looper is drained before the caller reads the
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent next() {
        return shadowOf(page).getNextStartedActivity();
    }

    private List<String> tiles() {
        List<String> out = new ArrayList<>();
        ViewGroup grid = page.findViewById(R.id.qbank_home_gv);
        // Every tile in the grid is read as a TextView; this yields the tile captions in grid
        // order.
        for (int i = 0; i < grid.getChildCount(); i++) out.add(((TextView) grid.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * If no tile has this caption, indexOf returns -1, getChildAt gives null, and the test fails
     * with a NullPointerException.
     */
    private void tap(String tile) {
        ((ViewGroup) page.findViewById(R.id.qbank_home_gv)).getChildAt(tiles().indexOf(tile)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The module fragment under the tiles. */
    private Fragment module() {
        // The activity's first fragment hosts the home page; the module is the child fragment
        // placed in qbank_home_frame.
        return page.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().findFragmentById(R.id.qbank_home_frame);
    }

    private String countdown() {
        StringBuilder out = new StringBuilder();
        ViewGroup row = page.findViewById(R.id.qbank_home_exam_count_down_ll);
        for (int i = 0; i < row.getChildCount(); i++) {
            // Hidden children are skipped and the visible ones are joined with spaces. For
            // example, a label, three digits and a unit become "考试倒计时 1 2 5 天".
            if (row.getChildAt(i).getVisibility() == View.VISIBLE) out.append(((TextView) row.getChildAt(i)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    /** Pulls the page down and lets go. */
    private void pull() throws InterruptedException {
        SmartRefreshLayout srl = page.findViewById(R.id.qbank_home_srl);
        // A new pull starts only once the layout is back at None, so it is not lost while the
        // previous refresh is still running.
        await(() -> srl.getState() == RefreshState.None);
        SsxTesting.pull(srl);
    }

    private void userInfo(String reply) {
        server.route("/qbank/home/userInfo", ex -> reply);
    }

    private void userInfo(int count) {
        // For example, count 130 gives {"doTitleCount":130,"accuracy":0.8}, which the page shows
        // as 130 and 80%.
        userInfo(AppServer.ok("{\"doTitleCount\":" + count + ",\"accuracy\":0.8}"));
    }

    private static void pick(View list, int i) {
        // Idling first lets the RecyclerView lay out; findViewHolderForAdapterPosition returns
        // null for a position that is not bound.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.qbank_home_pop_subject_item_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A shown dialog of the type, one of exactly that class first (a busy dialog is a common dialog too). */
    private static Dialog dialog(Class<?> type) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A showing dialog of an exactly matching class replaces an earlier subclass match.
            // With a busy dialog and a common dialog both shown, asking for QbankCommonDialog
            // returns the common one in either order.
            if (type.isInstance(d) && d.isShowing() && (found == null || d.getClass() == type)) found = d;
        }
        return found;
    }

    private static String content(Dialog d) {
        return ((TextView) d.findViewById(R.id.qbank_dialog_content_tv)).getText().toString();
    }

    @Test
    public void onlineStartLoadsTheFirstSubjectThenItsCountdownStatsTilesAndModuleAndPullReloads() throws Exception {
        // With no subject set, the page loads the first subject from the stub data, with a
        // truncated title, a 128 count and 76% accuracy.
        open();
        awaitCount("128");
        assertEquals("经济法基础与实务操作...", text(R.id.qbank_home_title_tv));
        assertEquals("考试倒计时 1 2 5 天", countdown());
        assertEquals("76%", text(R.id.qbank_home_accuracy_tv));
        await(() -> tiles().size() == 10);
        assertEquals(List.of("章节练习", "专项练习", "历年真题", "考前押题", "快速刷题", "专题训练", "每日一练", "错题集", "收藏夹", "做题记录"), tiles());
        assertTrue(module() instanceof QbankTestingPointsFragmentNew);

        // The pull fetches the new reply, and the last await lets the refresh finish before
        // tearDown.
        userInfo(130);
        pull();
        awaitCount("130");
        assertEquals("80%", text(R.id.qbank_home_accuracy_tv));
        await(() -> ((SmartRefreshLayout) page.findViewById(R.id.qbank_home_srl)).getState() == RefreshState.None);
    }

    @Test
    public void popupSwitchesTheSubjectAndAPickedCityIsSavedAndCountsDown() throws Exception {
        UserSession.login(7, "小明", "", "", false);
        open();
        awaitCount("128");
        // The title click opens the subject popup and shows the shadow overlay. Picking position 1
        // closes both and switches to subject 2, which has 6 done, 5 tiles and the special-list
        // module.
        click(R.id.qbank_home_title_pull_cl);
        assertTrue(shown(R.id.qbank_home_shadow_iv));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        pick(popup.getContentView(), 1);
        assertFalse(popup.isShowing() || shown(R.id.qbank_home_shadow_iv));
        assertEquals("初级会计实务" + 2, text(R.id.qbank_home_title_tv) + AppInfo.INSTANCE.getSubjectId());
        await(() -> "6".equals(text(R.id.qbank_home_topic_quantity_tv)) && tiles().size() == 5);
        assertTrue(module() instanceof QbankSpecialListFragment);
        tap("考点练习");
        Intent list = next();
        // The tile opens the list screen with code 10, so the class name and the code are compared
        // as one string.
        assertEquals(QbankPSCListActivity.class.getName() + 10, list.getComponent().getClassName() + list.getIntExtra("code", 0));

        // Subject 2 starts with no city picked, so the countdown shows dashes.
        await(() -> "考试倒计时 - - - 天".equals(countdown()));
        String[] expected = {"预计开考 0 5 月 (次年)", "今日考试，祝星辰学员旗开得胜！", "考试倒计时 - - - 天"};
        // Each round opens the city dialog and picks city i. The first three picks give the three
        // countdown texts. The fourth pick hides the countdown row, and its city is saved under a
        // key that ends with subject id 2.
        for (int i = 0; i < 4; i++) {
            click(R.id.qbank_home_exam_count_down_ll);
            Dialog cities = ShadowDialog.getLatestDialog();
            // The city list is read as the first child of the dialog's content view.
            pick(((ViewGroup) cities.findViewById(android.R.id.content)).getChildAt(0), i);
            assertFalse(cities.isShowing());
            if (i < 3) assertEquals(expected[i], countdown());
        }
        assertFalse(shown(R.id.qbank_home_exam_count_down_ll));
        assertEquals("深圳", SPUtils.getInstance("qbank-setting").getString("qbank_home_exam_city_2"));
    }

    /** Counts the page's requests to open the past papers in the app's mini program. */
    public static class AppletProbe {
        /**
         * Counts the QbankZTToAppletEvent posts received while the probe is registered with
         * EventBus.
         */
        int events;

        @Subscribe
        public void on(QbankZTToAppletEvent event) { events++; }
    }

    @Test
    public void tilesAskForLoginThenVipThenOpenTheirScreensAndTheToggleTellsTheApp() throws Exception {
        // With the toggle on and MockSkus set, the grid has 11 tiles and the extra tile sits at
        // position 5.
        config("{\"qbank_toggle\":\"true\",\"MockSkus\":\"1\"}");
        open();
        await(() -> tiles().size() == 11);
        assertEquals("万人模考", tiles().get(5));
        // A guest's tap on a tile only sends the login request of type 1 with its source; no
        // dialog or screen is expected here.
        tap("专项练习");
        assertEquals(List.of("1 r_ztmkzczx_tikuregister"), requests);

        UserSession.login(7, "小明", "", "", false);
        tap("专题训练");
        Dialog vip = dialog(QbankCommonDialog.class);
        assertEquals("本项目只有VIP成员可以学习哈!", content(vip));
        vip.findViewById(R.id.qbank_dialog_bottom_ll).performClick();
        IntegralAExportHelper.getInstance().vipSku = new IntegralVipSkuEntity();
        EventBus.getDefault().post(new QbankHomePageStateChangeEventVo(1));
        tap("专题训练");
        assertTrue(content(dialog(QbankCommonDialog.class)).contains("积分兑换VIP"));
        assertNull(next());

        UserInfo.INSTANCE.setUserVip(true);
        StringBuilder opened = new StringBuilder();
        for (String tile : List.of("章节练习", "专项练习", "历年真题", "考前押题", "快速刷题", "专题训练", "错题集", "收藏夹", "做题记录")) {
            tap(tile);
            Intent intent = next();
            // The regex strips everything up to ".Qbank" and the word "Activity". For example, a
            // PSC list screen started with code 2 becomes "PSCList2".
            opened.append(intent.getComponent().getClassName().replaceAll(".*\\.Qbank|Activity", "")).append(intent.getIntExtra("code", 0)).append(' ');
        }
        assertEquals("PSCList2 PSCList8 History0 Bet0 FastTrain0 TopicTraining0 WrongTopicSet0 CollectSet0 QuestionRecord0 ", opened.toString());
        tap("每日一练");
        tap("万人模考");
        assertEquals("wb.MockExamActivity", next().getComponent().getClassName());
        assertFalse(shown(R.id.qbank_home_back_iv));
        click(R.id.qbank_home_toggle);
        assertEquals(SSXMainActivity.class.getName(), next().getComponent().getClassName());
        // After the first login request come the VIP dialog's broadcast and three broadcasts that
        // send no source.
        assertEquals(List.of("4 c_guide_vip", "3 null", "2 null", "11 null"), requests.subList(1, 5));

        config("{\"qbank_toggle\":\"true\",\"Pop_ups_test\":\"true\",\"isShowGHS\":\"true\"}");
        AppletProbe applet = new AppletProbe();
        // The probe is registered only around this tap, so its count covers just that tap. Under
        // this config the tap posts the event once and starts no screen.
        EventBus.getDefault().register(applet);
        tap("历年真题");
        EventBus.getDefault().unregister(applet);
        assertEquals(1, applet.events);
        assertNull(next());
    }

    @Test
    public void offlineStartShowsTheCacheAndTheErrorViewsRetryReloads() throws Exception {
        open();
        await(() -> "128".equals(text(R.id.qbank_home_topic_quantity_tv)) && tiles().size() == 10);
        // The first page is destroyed after its data is cached, so only the reopened page reacts
        // to the offline state.
        controller.pause().stop().destroy();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Robolectric now reports no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The route blocks on the empty semaphore, so no userInfo reply arrives while the test
        // checks the offline page.
        server.route("/qbank/home/userInfo", ex -> {
            unreachable.acquireUninterruptibly();
            return AppServer.ok("null");
        });
        open();
        await(() -> tiles().size() == 10);
        // The count, the accuracy and the two-subject popup come from what the first, online load
        // left behind. The module turns into the network-error view.
        assertEquals("128", text(R.id.qbank_home_topic_quantity_tv));
        assertEquals("76%", text(R.id.qbank_home_accuracy_tv));
        click(R.id.qbank_home_title_pull_cl);
        PopupWindow subjects = shadowOf(app).getLatestPopupWindow();
        assertEquals(2, ((RecyclerView) subjects.getContentView()).getAdapter().getItemCount());
        subjects.dismiss();
        assertTrue(module() instanceof QbankNetWorkErrorFragment);

        // Once replies are released and the network is restored, clicking the error view reloads
        // the page and brings back the points module.
        unreachable.release(100);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        module().getView().performClick();
        await(() -> module() instanceof QbankTestingPointsFragmentNew);
    }

    @Test
    public void busyMaintenanceAndPointsNoticeRepliesAndFailedRequests() throws Exception {
        AppInfo.INSTANCE.setSubjectId(2);
        AppInfo.INSTANCE.setSubjectName("初级会计实务");
        // A reply with code 552 makes the page show the busy dialog, and the notice dialog about
        // the updated syllabus appears next to it.
        userInfo("{\"code\":552,\"msg\":\"busy\"}");
        open();
        await(() -> dialog(QbankServerBusyDialog.class) != null && dialog(QbankCommonDialog.class) != null);
        Dialog notice = dialog(QbankCommonDialog.class);
        assertEquals("通 知考点已按新大纲更新", ((TextView) notice.findViewById(R.id.qbank_dialog_title_tv)).getText() + content(notice));
        userInfo(6);
        // The userInfo route is changed before the busy dialog's button is clicked, so its retry
        // gets the count 6.
        dialog(QbankServerBusyDialog.class).findViewById(R.id.qbank_dialog_bottom_ll).performClick();
        awaitCount("6");

        // a maintenance reply without its window, and a failed module list
        userInfo("{\"code\":550,\"data\":{}}");
        server.route("/qbank/home/modules", ex -> "{\"code\":500,\"msg\":\"error\"}");
        pull();
        // A 550 reply without a time window, together with a failed module list, gives 0%
        // accuracy, a 0 count, a hidden grid, no maintenance view and the no-data module.
        await(() -> "0%".equals(text(R.id.qbank_home_accuracy_tv)) && !shown(R.id.qbank_home_gv));
        assertEquals("0", text(R.id.qbank_home_topic_quantity_tv));
        assertFalse(shown(R.id.qbank_home_maintain_view));
        assertTrue(module() instanceof QbankNotDataFragment);

        // A 550 reply with start and end times shows the maintenance view with "start~end". Its
        // close button finishes the page.
        userInfo("{\"code\":550,\"data\":{\"startTime\":\"08:00\",\"endTime\":\"10:00\"}}");
        pull();
        await(() -> shown(R.id.qbank_home_maintain_view));
        assertEquals("08:00~10:00", text(R.id.qbank_maintain_time));
        click(R.id.qbank_maintain_close);
        assertTrue(page.isFinishing());
    }

    @Test
    public void vipRefreshAndPageStateEventsReloadScrollAndShowTheConsultTip() throws Exception {
        UserSession.login(7, "小明", "", "", false);
        open();
        awaitCount("128");
        assertFalse(shown(R.id.qbank_home_nbyt_vip_tv));
        server.route("/qbank/home/vip", ex -> AppServer.ok("true"));
        userInfo(150);
        // Pause and resume make the page reload both the VIP state and the count, which brings up
        // the VIP label and 150.
        controller.pause().resume();
        await(() -> shown(R.id.qbank_home_nbyt_vip_tv) && "150".equals(text(R.id.qbank_home_topic_quantity_tv)));

        userInfo(160);
        EventBus.getDefault().post(new RefreshVipEvent());
        awaitCount("160");

        config("{\"learning_consultant\":\"1\"}");
        userInfo(170);
        EventBus.getDefault().postSticky(new QbankHomePageStateChangeEventVo(1));
        awaitCount("170");
        assertEquals("经济法基础与实...", text(R.id.qbank_home_title_tv));
        assertNull(EventBus.getDefault().getStickyEvent(QbankHomePageStateChangeEventVo.class));

        NestedScrollView scroll = page.findViewById(R.id.qbank_home_sv);
        scroll.scrollTo(0, 300);
        assertTrue(scroll.getScrollY() > 0);
        // Page-state event 2 scrolls back to the top with a smooth scroll, which only moves when
        // computeScroll runs.
        EventBus.getDefault().post(new QbankHomePageStateChangeEventVo(2));
        await(() -> {
            scroll.computeScroll(); // as each frame's drawing does
            return scroll.getScrollY() == 0;
        });

        assertFalse(shown(R.id.ll_zx_layout));
        // Page-state event 3 shows the consultant tip. Tapping it hides the tip and sends "4
        // c_guide_login", the only broadcast in this test.
        EventBus.getDefault().post(new QbankHomePageStateChangeEventVo(3));
        assertTrue(shown(R.id.ll_zx_layout));
        click(R.id.ll_zx_layout);
        assertFalse(shown(R.id.ll_zx_layout));
        assertEquals(List.of("4 c_guide_login"), requests);
    }

    @Test
    public void headerShowsTheUserAndAGuestsTapAsksForLoginAndBackCloses() throws Exception {
        open();
        awaitCount("128");
        assertEquals("登录/注册", text(R.id.qbank_home_name_tv));
        assertTrue(shown(R.id.qbank_home_rl_login));
        // A guest's tap on the avatar sends the login request "1 r_tiku" and shows an AlertDialog.
        click(R.id.qbank_home_head_iv);
        assertEquals(List.of("1 r_tiku"), requests);
        assertNotNull(dialog(AlertDialog.class));

        UserSession.login(7, "小明", "/img/head.png", "", false);
        UserInfo.INSTANCE.setUserVip(true);
        server.route("/qbank/home/vip", ex -> AppServer.ok("true"));
        // After login with an avatar and VIP, pause and resume update the header: the name shows,
        // the login row hides and the VIP badge appears.
        controller.pause().resume();
        assertEquals("小明", text(R.id.qbank_home_name_tv));
        assertFalse(shown(R.id.qbank_home_rl_login));
        assertTrue(shown(R.id.qbank_home_head_vip_iv));
        click(R.id.qbank_home_back_iv);
        assertTrue(page.isFinishing());
    }
}
