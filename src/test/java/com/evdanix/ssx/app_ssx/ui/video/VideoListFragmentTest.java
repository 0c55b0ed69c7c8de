/*
 * Robolectric tests of the video course list shown as sub-tab 0 of tab 2 in the launcher activity,
 * run against the HTTP server the SsxTesting rule runs. setUp signs in a user, picks class 12 and
 * saves progress for course 101. openTab then launches the activity, waits for remote config,
 * jumps to the tab and keeps the fragment. Helpers report which of list, empty view or error view
 * is showing, describe a bound card as a pipe-joined string and capture the player intent that a
 * tap starts. Tests steer each outcome by changing the server URL, the class id, server routes or
 * stored preferences before a reload.
 */
package com.evdanix.ssx.app_ssx.ui.video;

import static org.junit.Assert.*;
import static com.evdanix.ssx.app_ssx.SsxTesting.await;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.SsxTesting;
import com.evdanix.ssx.app_ssx.SsxTesting.WeChat;
import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;
import com.evdanix.ssx.app_ssx.utils.BangWxMiniUtils;
import com.evdanix.videotransfer.VideoPlayActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appconfig.AppConfig;

import ge.HomeJumpEvent;
import remoteconfig.RemoteConfigManager;
import session.ClassSession;
import session.UserSession;

/** The course centre's video page as the launcher hosts it, against the app server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class VideoListFragmentTest {
    /**
     * The rule supplies launch(), the server with its URL, and the activity controller used for
     * pause and resume.
     */
    @Rule public final SsxTesting ssx = new SsxTesting();
    private final Application app = RuntimeEnvironment.getApplication();
    private SSXMainActivity activity;
    private VideoListFragment page;

    @Before
    public void setUp() {
        UserSession.login(1001, "学员", "", "13800000000", false);
        ClassSession.setClassId(app, 12);
        // Saved progress for course 101, which card 0 shows in its progress text.
        app.getSharedPreferences("video_record", 0).edit().putString("101", "第3讲").apply();
    }

    private void openTab() throws InterruptedException {
        activity = ssx.launch();
        // Waits until the remote config has been fetched, so every test starts with its values
        // loaded.
        await("remote config", () -> !RemoteConfigManager.getInstance().getConfig(app, "wx_guide").isEmpty());
        EventBus.getDefault().post(new HomeJumpEvent(2, 0));
        // "tab2.0" is the tag the launcher gives the page at tab 2, sub-tab 0.
        page = (VideoListFragment) activity.getSupportFragmentManager().findFragmentByTag("tab2.0");
    }

    private View view(int id) {
        return page.getView().findViewById(id);
    }

    /** 0 list, 1 empty view, 2 error view: the one shown. */
    private int status() {
        // isShown needs the view and all its ancestors to be visible; -1 means none of the three
        // is showing.
        return view(R.id.rv_video_list).isShown() ? 0 : view(R.id.ssx_nothing_msg).isShown() ? 1 : view(R.id.ssx_net_error_msg).isShown() ? 2 : -1;
    }

    private void awaitStatus(int status) throws InterruptedException {
        // For the list, being shown is not enough: at least one card must be laid out, so callers
        // can read view holders right away.
        await("status " + status, () -> status() == status && (status > 0 || list().getChildCount() > 0));
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.rv_video_list);
    }

    private View card(int position) {
        // Only positions that are currently laid out have a view holder, so callers stay within
        // the cards that fit on the tall test screen.
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String describe(int position) {
        View card = card(position);
        ImageView badge = card.findViewById(R.id.iv_identity);
        // A card without a badge ends in "none"; otherwise the last part is the entry name of the
        // drawable resource the badge was loaded from.
        return text(card, R.id.tv_title) + "|" + text(card, R.id.tv_ssx_video_list_learning_count) + "|"
                + text(card, R.id.tv_ssx_video_list_progress) + "|" + (badge.getVisibility() != View.VISIBLE ? "none"
                : app.getResources().getResourceEntryName(shadowOf(badge.getDrawable()).getCreatedFromResId()));
    }

    private String played() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it polled, since a captured local must be
        // effectively final; each poll consumes one started activity.
        await("player opened", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(VideoPlayActivity.class.getName(), started[0].getComponent().getClassName());
        // For example, course 101 with the flag set gives "101 guide".
        return started[0].getIntExtra("course_id", 0) + (started[0].getBooleanExtra("show_wx_guide", false) ? " guide" : "");
    }

    @Test
    public void loadingShowsTheClassCoursesAsCards() throws Exception {
        openTab();
        awaitStatus(0);
        // Card 0 shows the progress saved in setUp and no badge; cards 1 and 2 carry the VIP and
        // private course badges.
        assertEquals("结构化面试入门|1200人学习|学习到第3讲|none", describe(0));
        assertEquals("面试高分技巧|856人学习|还没开始学习|v4_0_ic_recommend_course_vip", describe(1));
        assertEquals("模拟面试精讲|320人学习|10+学员学习了他们的面试经验|v4_0_ic_recommend_course_private", describe(2));
    }

    @Test
    public void emptyAndFailedLoadsShowTheirViewsAndATapRetries() throws Exception {
        // Class 13 has no courses on the test server, so the first load shows the empty view.
        ClassSession.setClassId(app, 13);
        openTab();
        awaitStatus(1);
        // Port 1 on loopback refuses connections, so the next load fails and shows the error view.
        AppConfig.getInstance().setServerUrl("http://127.0.0.1:1/");
        ((View) view(R.id.ssx_nothing_msg).getParent()).performClick();
        awaitStatus(2);
        // Class 14 also has no courses, so a retry from the error view leads back to the empty
        // view.
        AppConfig.getInstance().setServerUrl(ssx.serverUrl);
        ClassSession.setClassId(app, 14);
        ((View) view(R.id.ssx_net_error_msg).getParent()).performClick();
        awaitStatus(1);
        // A success code with no data field counts as a failure and shows the error view, not the
        // empty one.
        ssx.server.route("/video/courses", exchange -> "{\"code\":200,\"msg\":\"ok\"}");
        ((View) view(R.id.ssx_nothing_msg).getParent()).performClick();
        awaitStatus(2);
    }

    @Test
    public void pullsRetryTabEnterAndResumeReload() throws Exception {
        openTab();
        awaitStatus(0);
        SmartRefreshLayout refresh = (SmartRefreshLayout) view(R.id.ssx_video_list_srl_list);
        for (String url : new String[]{"http://127.0.0.1:1/", ssx.serverUrl, "http://127.0.0.1:1/"}) { // each pull reloads and settles back
            AppConfig.getInstance().setServerUrl(url);
            SsxTesting.pull(refresh);
            // Only the test server's URL yields the list; both unreachable URLs yield the error
            // view.
            awaitStatus(url.equals(ssx.serverUrl) ? 0 : 2);
            await("settled", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the header's animation
                // The loop waits until the header is back to None and the content has slid back to
                // offset zero, so the next pull starts from rest.
                return refresh.getState() == RefreshState.None && view(R.id.ssx_video_list_content_fl).getTranslationY() == 0;
            });
        }
        AppConfig.getInstance().setServerUrl(ssx.serverUrl);
        // Calling load-more directly for page 2 must still leave the list shown.
        page.onLoadMore(2);
        awaitStatus(0);
        ClassSession.setClassId(app, 13);
        // Going home and back enters the tab again, which reloads with class 13 and shows the
        // empty view.
        EventBus.getDefault().post(new HomeJumpEvent(0, 0));
        EventBus.getDefault().post(new HomeJumpEvent(2, 0));
        awaitStatus(1);
        ClassSession.setClassId(app, 12);
        // Pausing and resuming the activity reloads with class 12 again.
        ssx.controller.pause().resume();
        awaitStatus(0);
        Field sku = VideoListFragment.class.getDeclaredField("skuId"); // sku 8 studies in its special class
        sku.setAccessible(true);
        sku.set(page, 8);
        // With sku 8 the reload reads special_class_id, here class 13, so the next resume shows
        // the empty view.
        app.getSharedPreferences("class_session", 0).edit().putLong("special_class_id", 13).apply();
        ssx.controller.pause().resume();
        awaitStatus(1);
    }

    @Test
    public void aPlayableCourseOpensThePlayerWithTheGuideFlagFromTheAddWeChatQuery() throws Exception {
        openTab();
        awaitStatus(0);
        List<String> played = new ArrayList<>();
        // Each tap opens the player, and the guide flag follows the server's add-WeChat answer for
        // the signed-in user.
        for (long user : new long[]{1001, 1002}) {
            UserSession.login(user, "学员", "", "", false);
            card(0).performClick();
            played.add(played());
        }
        // With the server stopped the query fails, and the guide is still shown.
        ssx.server.stop();
        card(0).performClick();
        played.add(played());
        // A stored wx_guide of false turns the guide off even while the query cannot succeed.
        app.getSharedPreferences("remote_config", 0).edit().putString("wx_guide", "false").apply();
        card(0).performClick();
        played.add(played());
        // added WeChat, not added, query failed, guide off
        assertEquals("[101, 101 guide, 101 guide, 101]", played.toString());
        ssx.server.start();
    }

    private View notice(int card, String title, String content) throws InterruptedException {
        card(card).performClick();
        // The dialog goes into the page's child fragment manager under the tag "notice" and may
        // appear only after the click returns, hence the wait.
        await("notice", () -> page.getChildFragmentManager().findFragmentByTag("notice") != null);
        View dialog = ((NoticeDialog) page.getChildFragmentManager().findFragmentByTag("notice")).getView();
        assertEquals(title + "|" + content, text(dialog, R.id.tv_dialog_title) + "|" + text(dialog, R.id.tv_dialog_content));
        return dialog;
    }

    private String tapAndClose(View dialog, int button) {
        String label = text(dialog, button);
        dialog.findViewById(button).performClick();
        // Dismissing commits a fragment transaction that runs on the main looper, so the looper is
        // idled before checking that the dialog is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getChildFragmentManager().findFragmentByTag("notice"));
        return label;
    }

    @Test
    public void aLockedCourseExplainsItselfAndOffersSignInOrConsulting() throws Exception {
        // WeChat must be installed for the consult action to launch a mini program, which
        // WeChat.launches records.
        SsxTesting.installWeChat();
        openTab();
        awaitStatus(0);
        // With the last login flag false, card 1's right button opens the purchase page for class
        // 12, as the next assertion checks.
        assertEquals("登录", tapAndClose(notice(1, "VIP课程", "报班后可观看"), R.id.tv_dialog_right));
        assertEquals(ssx.serverUrl + "class/buy?classId=12&scene=video_index&position=r_video",
                shadowOf(activity).getNextStartedActivity().getDataString());
        tapAndClose(notice(2, "专属课程", "购买指定班级后可观看"), R.id.tv_dialog_left);
        // The left button only closes the dialog and starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Logging in again with the last flag true turns the private course's right button into a
        // consult action.
        UserSession.login(1001, "学员", "", "13800000000", true);
        assertEquals("咨询", tapAndClose(notice(2, "专属课程", "购买指定班级后可观看"), R.id.tv_dialog_right));
        await("care mini program launched", () -> !WeChat.launches.isEmpty());
        // The mini program path carries the session's mobile number followed by fixed scene and
        // tracking parameters.
        assertEquals("launchWXMiniprogram[YOUR_WX_APP_ID, gh_0a1b2c3d4e5f, pages/generalization/index?mobile=13800000000"
                + "&appType=1&sku=1&sceneC=1&scene=my_index&position=r_zkzxxzc_myregister&action=5&platform=1, 0, ]",
                WeChat.launches.get(0));
    }

    @Test
    public void theRobotLoopsAndItsTapIsTracked() throws Exception {
        openTab();
        LottieAnimationView robot = (LottieAnimationView) view(R.id.iv_robot);
        // Robolectric ends endless animations after a repeat
        await("robot played", () -> robot.isAnimating() || robot.getProgress() > 0);
        // Lottie keeps its ValueAnimator in a private field; the shadow reports the repeat count
        // that was requested, which must be infinite.
        Field animator = LottieDrawable.class.getDeclaredField("animator");
        animator.setAccessible(true);
        assertEquals(ValueAnimator.INFINITE, shadowOf((ValueAnimator) animator.get(robot.getDrawable())).getActualRepeatCount());
        robot.performClick();
        // The tap is tracked through MobclickAgent, whose log output under that tag ShadowLog
        // captures.
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.equals("event c_video_list")));
    }

    @Test
    public void bangMiniProgramOpensWithPathAndReleaseVersion() throws Exception {
        SsxTesting.installWeChat();
        // The scene argument 3 becomes the scene query parameter; no activity is needed for this
        // call.
        BangWxMiniUtils.jumpBangWxMini(app, 3);
        assertEquals("[launchWXMiniprogram[YOUR_WX_APP_ID, YOUR_WX_MINI_GH_ID, pages/index/index?apptype=1&sku=1&scene=3, 0, ]]",
                WeChat.launches.toString());
    }
}
