/*
 * Runs Robolectric tests of the question-bank list screens. QbankPSCListActivity picks its title,
 * reset button and list from the "code" extra. The list fragments are also tested embedded in
 * another screen, and the past-paper and bet screens are tested with their city filter, paging and
 * paper selection. Most tests read the stub AppServer data. Some swap in a MockWebServer with
 * scripted replies, in order, to check request bodies and failures. setUp fixes subject 1 and the
 * non-VIP state, and clears the "qbank-setting" preferences so saved cities from one test cannot
 * change another.
 */
package com.evdanix.qbank.ui.list;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.evdanix.qbank.R;
import com.evdanix.qbank.api.AppInfo;
import com.evdanix.qbank.api.UserInfo;
import com.evdanix.qbank.listener.QbankHomeNotDataListener;
import com.evdanix.qbank.ui.chapter.QbankTestChapterFragment;
import com.evdanix.qbank.ui.special.fragment.QbankSpecialListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import appconfig.AppConfig;
import appserver.AppServer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class QbankListScreensTest {
    private final AppServer appServer = new AppServer(new File("stubs/appserver/data"));
    /**
     * mock stays null unless useMockServer runs, so tearDown shuts it down only then.
     */
    private MockWebServer mock;

    @Before
    public void setUp() throws Exception {
        AppConfig.getInstance().setServerUrl(appServer.start());
        AppInfo.INSTANCE.setSubjectId(1);
        UserInfo.INSTANCE.setUserVip(false);
        SPUtils.getInstance("qbank-setting").clear();
    }

    @After
    public void tearDown() throws Exception {
        appServer.stop();
        if (mock != null) mock.shutdown();
    }

    private void useMockServer(String... bodies) throws Exception {
        mock = new MockWebServer();
        // Replies are served one per request in this order; a null body stands for a 500 reply.
        for (String body : bodies) mock.enqueue(body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body));
        // Port 0 lets the system pick a free port on the loopback address.
        mock.start(InetAddress.getByName("127.0.0.1"), 0);
        // Changing the server URL sends every later request to the mock instead of the AppServer
        // stub.
        AppConfig.getInstance().setServerUrl(mock.url("/").toString());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // This waits up to 500 rounds of 10 ms, about 5 s. Plain idle() runs pending main-thread
        // work without moving the clock ahead.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> screen, Integer code) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // A null code leaves the extra out, which the last case of the first test uses for a
        // screen with no list.
        if (code != null) intent.putExtra("code", code);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        // Each child of the group is read as a TextView; rows come out as "name  done/total".
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    private static List<String> rows(Activity a) {
        return texts(a.findViewById(R.id.qbank_psc_list_ll));
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.qbank_list_title_tv)).getText().toString();
    }

    private static int resetVisibility(Activity a) {
        return a.findViewById(R.id.qbank_list_title_iv_reset).getVisibility();
    }

    private static void tapDialog(int id) {
        // This clicks in the dialog shown last, which is the reset confirmation in these tests.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void listScreenShowsTheListOfItsCode() throws Exception {
        // Code 2 gives the chapter list, with no reset button and a hidden list title. Codes 8 and
        // 10 both show the reset button.
        QbankPSCListActivity chapters = open(QbankPSCListActivity.class, 2);
        assertEquals("章节测试卷", title(chapters));
        assertEquals(View.GONE, resetVisibility(chapters));
        await(() -> rows(chapters).size() == 2);
        assertEquals("第一章 总论  4/20", rows(chapters).get(0));
        assertEquals(View.GONE, chapters.findViewById(R.id.qbank_psc_list_title_tv).getVisibility());

        QbankPSCListActivity special = open(QbankPSCListActivity.class, 8);
        assertEquals("专项练习", title(special));
        assertEquals(View.VISIBLE, resetVisibility(special));
        await(() -> rows(special).contains("单项选择题专练  3/30"));

        QbankPSCListActivity points = open(QbankPSCListActivity.class, 10);
        assertEquals("考点练习", title(points));
        assertEquals(View.VISIBLE, resetVisibility(points));
        await(() -> rows(points).contains("考点一 基本概念  5/12"));

        // With no code, no fragment is added, but the back button still finishes the screen.
        QbankPSCListActivity none = open(QbankPSCListActivity.class, null);
        assertTrue(none.getSupportFragmentManager().getFragments().isEmpty());
        none.findViewById(R.id.qbank_list_back_iv).performClick();
        assertTrue(none.isFinishing());
    }

    @Test
    public void resetCancelClosesTheDialogAndConfirmRemovesTheRecords() throws Exception {
        QbankPSCListActivity cancelled = open(QbankPSCListActivity.class, 8);
        cancelled.findViewById(R.id.qbank_list_title_iv_reset).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("本操作不可恢复，您确定删除\n本模块做题记录？",
                ((TextView) confirm.findViewById(R.id.qbank_dialog_content_tv)).getText().toString());
        // The left button only closes the dialog, so the next screen still shows the old counts.
        tapDialog(R.id.qbank_dialog_left_tv);
        assertFalse(confirm.isShowing());

        QbankPSCListActivity special = open(QbankPSCListActivity.class, 8);
        await(() -> rows(special).contains("单项选择题专练  3/30"));
        special.findViewById(R.id.qbank_list_title_iv_reset).performClick();
        confirm = ShadowDialog.getLatestDialog();
        // Confirming clears the done counts of module 8 to 0, while module 10 keeps its 5/12.
        tapDialog(R.id.qbank_dialog_right_tv);
        assertFalse(confirm.isShowing());
        await(() -> rows(special).equals(List.of("单项选择题专练  0/30", "案例分析专练  0/10")));
        // only module 8's records are gone
        QbankPSCListActivity points = open(QbankPSCListActivity.class, 10);
        await(() -> rows(points).contains("考点一 基本概念  5/12"));
    }

    @Test
    public void failedResetOfTestingPointsShowsTheToast() throws Exception {
        // The first reply feeds the list and the second makes the reset fail.
        useMockServer("{\"code\":200,\"data\":[]}", "{\"code\":500,\"msg\":\"busy\"}");
        QbankPSCListActivity points = open(QbankPSCListActivity.class, 10);
        assertEquals("/qbank/list", mock.takeRequest(5, TimeUnit.SECONDS).getPath());
        points.findViewById(R.id.qbank_list_title_iv_reset).performClick();
        tapDialog(R.id.qbank_dialog_right_tv);
        // The test pins the exact body of the reset request; the numbers come from the screen and
        // are not explained here.
        assertEquals("{\"subId\":21,\"type\":20}", mock.takeRequest(5, TimeUnit.SECONDS).getBody().readUtf8());
        await(() -> "重置失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedListShowsTheNetErrorViewWhoseRetryReloads() throws Exception {
        // The first reply fails with 500 and shows the retry view; the retry uses the second
        // reply. Once the list appears, the retry view is gone from the hierarchy.
        useMockServer(null, "{\"code\":200,\"data\":[{\"id\":1,\"name\":\"第一章\",\"doneCount\":2,\"totalCount\":9}]}");
        QbankPSCListActivity chapters = open(QbankPSCListActivity.class, 2);
        await(() -> chapters.findViewById(R.id.nqbank_retry) != null);
        chapters.findViewById(R.id.nqbank_retry).performClick();
        await(() -> rows(chapters).equals(List.of("第一章  2/9")));
        assertNull(chapters.findViewById(R.id.nqbank_retry));
    }

    /** As the question-bank home embeds a module: with the no-data listener and the VIP flag. */
    @Test
    public void embeddedListKeepsVipModulesFromOthersAndReportsAnEmptyList() throws Exception {
        List<String> calls = new ArrayList<>();
        // The listener is passed in a Bundle, so it has to be Parcelable; only noData matters
        // here.
        QbankHomeNotDataListener listener = new QbankHomeNotDataListener() {
            public void noData() { calls.add("noData"); }
            public int describeContents() { return 0; }
            public void writeToParcel(Parcel dest, int flags) { }
        };
        // A screen with no code leaves qbank_list_frame free for the fragments added below.
        QbankPSCListActivity host = open(QbankPSCListActivity.class, null);
        Bundle vip = new Bundle();
        vip.putBoolean("model_vip_state", true);
        Fragment special = new QbankSpecialListFragment().getInstance(vip);
        // commitNow runs the transaction at once, so the fragment's view exists for the next
        // assertion.
        host.getSupportFragmentManager().beginTransaction().replace(R.id.qbank_list_frame, special).commitNow();
        assertEquals(List.of("专项练习", "本项目只有VIP成员可以学习哈!"), List.of(
                ((TextView) special.getView().findViewById(R.id.qbank_psc_list_title_tv)).getText().toString(),
                texts(special.getView().findViewById(R.id.qbank_psc_list_ll)).get(0)));
        // With the VIP flag set, a non-VIP user first sees the VIP notice as the only row. After
        // the user becomes VIP, onRetry loads the two real rows.
        UserInfo.INSTANCE.setUserVip(true);
        ((QbankSpecialListFragment) special).onRetry();
        await(() -> texts(special.getView().findViewById(R.id.qbank_psc_list_ll)).size() == 2);

        // Subject 2 has no special lists, so the empty fragment calls noData once. The chapter
        // fragment, given the same arguments, has one chapter and leaves the count at 1.
        AppInfo.INSTANCE.setSubjectId(2);
        Bundle args = new Bundle();
        args.putParcelable("flistener", listener);
        Fragment empty = new QbankSpecialListFragment().getInstance(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.qbank_list_frame, empty).commitNow();
        await(() -> calls.size() == 1);
        Fragment chapters = new QbankTestChapterFragment().getInstance(args);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.qbank_list_frame, chapters).commitNow();
        await(() -> texts(chapters.getView().findViewById(R.id.qbank_psc_list_ll)).equals(List.of("第一章 概述  0/18")));
        assertEquals(1, calls.size());
    }

    private static RecyclerView papers(Activity a) {
        return a.findViewById(R.id.qbank_papers_rv);
    }

    private static View paper(Activity a, int position) {
        return papers(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opening the city row shows the choices; picking one hides them again.
     */
    private static void chooseCity(Activity a, int index) {
        a.findViewById(R.id.qbank_papers_city_ll).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.qbank_papers_cities_ll).getVisibility());
        ((ViewGroup) a.findViewById(R.id.qbank_papers_cities_ll)).getChildAt(index).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.qbank_papers_cities_ll).getVisibility());
    }

    @Test
    public void pastPapersStartAtTheSavedCityAndPageThroughTheChosenOne() throws Exception {
        // The saved city makes the screen start on its third choice with 7 papers.
        SPUtils.getInstance("qbank-setting").put("1historyterrain", "上海");
        QbankHistoryActivity history = open(QbankHistoryActivity.class, null);
        assertEquals("历年真题", ((TextView) history.findViewById(R.id.qbank_papers_title_tv)).getText().toString());
        await(() -> papers(history).getAdapter().getItemCount() == 7);
        ViewGroup cities = history.findViewById(R.id.qbank_papers_cities_ll);
        assertEquals(List.of("全部", "北京", "上海"), texts(cities));
        assertTrue(cities.getChildAt(2).isSelected());
        assertEquals("上海", ((TextView) history.findViewById(R.id.qbank_papers_city_tv)).getText().toString());
        assertEquals("2002年上海卷", ((TextView) paper(history, 0)).getText().toString());

        // Picking "全部" saves that choice and loads a first page of 20 papers. Scrolling to the end
        // loads 2 more, for 22. The second city then gives 15.
        chooseCity(history, 0);
        assertEquals("全部", SPUtils.getInstance("qbank-setting").getString("1historyterrain"));
        await(() -> papers(history).getAdapter().getItemCount() == 20);
        papers(history).scrollBy(0, 100000);
        await(() -> papers(history).getAdapter().getItemCount() == 22);
        chooseCity(history, 1);
        assertEquals("北京", SPUtils.getInstance("qbank-setting").getString("1historyterrain"));
        await(() -> papers(history).getAdapter().getItemCount() == 15);
    }

    @Test
    public void chosenPaperIsFoundByIdInNewDataAndBetPapersKeepTheirOwnCity() throws Exception {
        QbankHistoryActivity history = open(QbankHistoryActivity.class, null);
        await(() -> papers(history).getAdapter().getItemCount() == 20);
        // The chosen paper stays selected when the city changes, because it is found by id in the
        // new list, where it sits at position 0. The next city's list does not contain it, so none
        // of its first five papers is selected.
        paper(history, 2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paper(history, 2).isSelected());
        chooseCity(history, 2);
        await(() -> papers(history).getAdapter().getItemCount() == 7);
        assertTrue(paper(history, 0).isSelected());
        chooseCity(history, 1);
        await(() -> papers(history).getAdapter().getItemCount() == 15);
        for (int i = 0; i < 5; i++) assertFalse(paper(history, i).isSelected());

        QbankBetActivity bet = open(QbankBetActivity.class, null);
        assertEquals("考前押题", ((TextView) bet.findViewById(R.id.qbank_papers_title_tv)).getText().toString());
        await(() -> papers(bet).getAdapter().getItemCount() == 3);
        assertEquals(List.of("全部", "北京"), texts(bet.findViewById(R.id.qbank_papers_cities_ll)));
        chooseCity(bet, 1);
        // The bet screen saves its city under its own key. The history key still holds the city
        // picked on the history screen earlier in this test.
        assertEquals("北京", SPUtils.getInstance("qbank-setting").getString("1betterrain"));
        assertEquals("北京", SPUtils.getInstance("qbank-setting").getString("1historyterrain"));
    }

    @Test
    public void loadingOrFailedPapersReplyHidesTheList() throws Exception {
        // Three scripted replies: the cities, one paper, then a 500 for the paper request made
        // after the city is chosen.
        useMockServer("{\"code\":200,\"data\":{\"cities\":[{\"cityCode\":11,\"cityName\":\"北京\"}]}}",
                "{\"code\":200,\"data\":{\"papers\":[{\"id\":1,\"name\":\"卷一\"}]}}", null);
        QbankHistoryActivity history = open(QbankHistoryActivity.class, null);
        await(() -> papers(history).getAdapter().getItemCount() == 1);
        assertEquals(View.VISIBLE, papers(history).getVisibility());
        chooseCity(history, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is hidden as soon as a new city's papers start loading.
        assertEquals(View.GONE, papers(history).getVisibility());
        for (int i = 0; i < 3; i++) assertNotNull(mock.takeRequest(5, TimeUnit.SECONDS));
        // The sleep gives the failed reply time to arrive before idle() runs its callback. The
        // list is still hidden after the failure.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, papers(history).getVisibility());
    }
}
