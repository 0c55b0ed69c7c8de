/*
 * A tab page that lists the video courses for the current class and acts on a tapped course.
 * initView binds the views, sets up the status layer, reads the SKU and class IDs and starts the
 * first load. initAdapter gives the adapter the fragment's own list, and loadCourses refills that
 * list in place with each result. onEnter re-reads the class ID and reloads, and onResume calls
 * onEnter after a pause, so coming back to the page refreshes the list. A tapped course in state 1
 * starts playback through VideoTransferHelper; a course in any other state opens a NoticeDialog.
 */
package com.evdanix.ssx.app_ssx.ui.video;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.app_ssx.SsxTrack;
import com.evdanix.ssx.app_ssx.utils.CareWxMiniUtils;
import com.evdanix.ssx.app_ssx.utils.FocusOnLearningPlannerUtils;
import com.evdanix.ssx.app_ssx.viewmodel.SSXVideoListVM;
import com.evdanix.ssx.lib_common.http.HttpCodeException;
import com.evdanix.ssx.lib_common.ssx.SsxGlobals;
import com.evdanix.ssx.lib_common.ssx.SsxPages;
import com.evdanix.ssx.lib_common.ssx.bean.VideoCourses;
import com.evdanix.ssx.lib_common.ui.base.TabBaseFragment;
import com.evdanix.ssx.lib_common.utils.BookOrderState;
import com.evdanix.ssx.lib_common.utils.DpUtils;
import com.evdanix.ssx.lib_common.utils.SsxAppUtils;
import com.evdanix.videotransfer.VideoTransferHelper;
import com.evdanix.videotransfer.entity.VideoCustomController;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import appconfig.AppConfig;

import event.SkuSelectEvent;

import status.StatusLayoutHelper;
import status.StatusView;
import status.TabSwitchCallbacks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import session.ClassSession;
import session.UserSession;

public class VideoListFragment extends TabBaseFragment implements OnRefreshListener, TabSwitchCallbacks.Listener, StatusLayoutHelper.StatusCallbacks {

    TextView skuNameView;

    LottieAnimationView robotView;

    FrameLayout contentLayout;

    RecyclerView courseList;

    /**
     * Switches the list area between its states. loadCourses shows status 0 when courses arrive
     * and status 1 when none do.
     */
    StatusLayoutHelper statusLayout;

    SmartRefreshLayout refreshLayout;

    SSXVideoListVM viewModel;

    private VideoListAdapter adapter;

    /**
     * Read once in initView from AppConfig. The value 8 makes classId come from getSpecialClassId.
     */
    private int skuId = 0;

    private int classId = 0;

    /**
     * The same list object the adapter holds. It is never reassigned, only cleared and refilled.
     */
    private List<VideoCourses> courses = new ArrayList<>();

    /**
     * The dialog most recently built by playCourse. Its left-button listener dismisses it through
     * this field.
     */
    private NoticeDialog noticeDialog;

    private void initImmersionBar(){
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.transenter)
                .init();
    }

    /**
     * The request uses the session's user ID, cast to int, and the given class ID.
     */
    private void loadCourses(int skuId, int classId) {
        int userId = (int) UserSession.getUserId();

        addDisposable(viewModel.getCourses(userId, classId)
                .subscribe(courses -> {
                    // The adapter keeps the list it was given: fill that list and tell it.
                    this.courses.clear();
                    this.courses.addAll(courses);
                    adapter.notifyDataSetChanged();
                    // Status 0 for a non-empty result and 1 for an empty one; for example, three
                    // courses give 0.
                    statusLayout.showStatus(this.courses != null && this.courses.size() > 0 ? 0 : 1);
                    // Ends the pull-to-refresh indicator, whether or not the load came from a
                    // pull.
                    refreshLayout.finishRefresh();
                }, throwable -> {
                    // An error whose code is "1" shows the same status as an empty result; any
                    // other code shows status 2.
                    statusLayout.showStatus(((HttpCodeException)throwable).getCode().equals("1") ? 1 : 2);
                    refreshLayout.finishRefresh();
                }));
    }

    /**
     * Set by onPause and cleared when onResume acts on it, so onResume reloads only after a pause.
     */
    private boolean isPaused = false;

    private void playCourse(VideoCourses data) {
        // Only state 1 leads to playback; any other state falls through to the notice dialog.
        if (data.getState() == 1) {
            // When both guide checks hold, the boolean passed to gotoVideoPlay is false if the
            // local check and addWxConfirmed both hold, or if the server answers code 200 with
            // true data. It is true when that query answers otherwise or fails.
            if (SsxGlobals.isWxGuideEnabled(requireContext()) && SsxGlobals.isWxGuideForVideo(requireContext())) {
                if (SsxGlobals.hasAddedWx(requireContext()) && SsxGlobals.addWxConfirmed) {
                    VideoTransferHelper.getInstance().gotoVideoPlay(new VideoCustomController(data.getId(), 0, data.getState()), false);
                }else {
                    addDisposable(FocusOnLearningPlannerUtils.INSTANCE.queryUserAddWx(requireContext())
                            .subscribe(booleanBaseModel -> {
                                if (booleanBaseModel.getCode() == 200 && booleanBaseModel.getData()) {
                                    VideoTransferHelper.getInstance().gotoVideoPlay(new VideoCustomController(data.getId(), 0, data.getState()), false);
                                } else {
                                    VideoTransferHelper.getInstance().gotoVideoPlay(new VideoCustomController(data.getId(), 0, data.getState()), true);
                                }
                            }, throwable -> VideoTransferHelper.getInstance().gotoVideoPlay(new VideoCustomController(data.getId(), 0, data.getState()), true)));
                }
            }else {
                VideoTransferHelper.getInstance().gotoVideoPlay(new VideoCustomController(data.getId(), 0, data.getState()), false);
            }
            // Returning here keeps a playable course from also opening the notice.
            return;
        }

        String title, content;
        // Type 1 gets the first title and body; every other type gets the second pair.
        if (data.getType() == 1) {
            title = "VIP课程";
            content = "报班后可观看";
        } else {
            title = "专属课程";
            content = "购买指定班级后可观看";
        }

        String buttonText;
        // The button text uses the consultant flag at the time the dialog opens. The click handler
        // reads the flag again, so the action follows its value at click time.
        boolean consultant = UserSession.isConsultant();
        if (consultant) {
            buttonText = "咨询";
        } else {
            buttonText = "登录";
        }

        // A new dialog is built on each tap. All setters run before show, which NoticeDialog needs
        // because it applies them when its view is created.
        noticeDialog = new NoticeDialog();
        noticeDialog.setTitle(title)
                .setContent(content)
                .setRightText(buttonText)
                .setLeftListener(v -> noticeDialog.dismiss())
                .setRightListener(v -> {
                    if (UserSession.isConsultant()) {
                        // Consultants are sent to the mini program. Others go through
                        // SsxGlobals.jumpToPage with the current class ID and two fixed page tags.
                        // The dialog then dismisses itself after this handler.
                        CareWxMiniUtils.jumpCareWxMini(requireActivity(), 1);
                    } else {
                        SsxGlobals.jumpToPage(getContext(), SsxAppUtils.getCurrentClassId(getContext()),
                                "video_index", "r_video");
                    }
                })
                .show(getChildFragmentManager(), "notice");
    }

    private void onCourseClick(VideoCourses data, int position) {
        playCourse(data);
    }

    private void onRobotClick(View view) {
        // Clicking the robot only records a tracking event; it opens nothing.
        SsxTrack.track(getContext(), "video_index", "c_video_list", SsxPages.VIDEO_LIST_PAGE, "c_video_list");
    }

    private void initRobotAnimation() {
        robotView.setVisibility(View.VISIBLE);
        robotView.setImageAssetsFolder("img/robot/images");
        robotView.setAnimation("img/robot/robot.json");
        // RESTART together with INFINITE replays the animation from its first frame without end.
        robotView.setRepeatMode(ValueAnimator.RESTART);
        robotView.setRepeatCount(ValueAnimator.INFINITE);
        robotView.playAnimation();

        SsxGlobals.setClickListener(robotView, this::onRobotClick);
    }

    @Override
    public void onLoadMore(int page) {
        // Loading more reloads the whole list instead of appending to it. The load-more indicator
        // ends at once, before that request returns.
        loadCourses(skuId, classId);
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onFirstShow() {

    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onPageRelease() {

    }

    @Override
    public void initAdapter() {
        // The adapter receives the fragment's courses list itself, which loadCourses later fills.
        courseList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new VideoListAdapter(courses, getContext());
        courseList.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onCourseClick);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ssx_video_fragment;
    }

    @Override
    public void initView(View view) {
        initImmersionBar();
        skuNameView = view.findViewById(R.id.tvSkuName);
        robotView = view.findViewById(R.id.iv_robot);
        contentLayout = view.findViewById(R.id.ssx_video_list_content_fl);
        courseList = view.findViewById(R.id.rv_video_list);
        refreshLayout = view.findViewById(R.id.ssx_video_list_srl_list);

        statusLayout = new StatusLayoutHelper(contentLayout, R.id.rv_video_list);

        statusLayout.setErrorView(new StatusView(LayoutInflater.from(getContext()).inflate(R.layout.ssx_load_net_error_view, null, false),
                R.id.ssx_net_error_msg, R.id.ssx_net_error_img, this));
        statusLayout.setStatusCallbacks(this);
        // Starts on status 0, the same status that loadCourses uses for a list with rows.
        statusLayout.showStatus(0);

        statusLayout.setEmptyView(new StatusView(LayoutInflater.from(getContext()).inflate(R.layout.ssx_load_nothing_view, null, false),
                R.id.ssx_nothing_msg, R.id.ssx_nothing_img, R.drawable.mock_v3_0_status_nodata, this));

        refreshLayout.setOnRefreshListener(this);

        courseList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        courseList.addItemDecoration(new VideoItemDecoration());

        skuId = (int) AppConfig.getInstance().getSkuId();
        // For SKU 8 the class ID comes from getSpecialClassId. Every other SKU uses ClassSession's
        // class ID, narrowed to int. onEnter later reads the class ID from SsxAppUtils instead.
        classId = skuId == 8 ? SsxAppUtils.getSpecialClassId(getContext()) : (int) ClassSession.getClassId(getContext());

        skuNameView.setText(BookOrderState.getInstance().getSkuName(getContext()));

        // Cleared so that onResume reloads only after a real pause.
        isPaused = false;
        loadCourses(skuId, classId);

        initRobotAnimation();
    }

    @Override
    public void initViewModel() {
        // Scoped to this fragment, so the view model is kept for as long as the fragment lives.
        viewModel = ViewModelProviders.of(this).get(SSXVideoListVM.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEnter(int position) {
        initImmersionBar();
        skuNameView.setText(BookOrderState.getInstance().getSkuName(getContext()));

        // The same rule for SKU 8 as in initView, but other SKUs read getCurrentClassId rather
        // than ClassSession.
        if (skuId == 8) {
            classId = SsxAppUtils.getSpecialClassId(getContext());
        } else {
            classId = SsxAppUtils.getCurrentClassId(getContext());
        }

        loadCourses(skuId, classId);
    }

    @Override
    public void onExit(int position) {
        // Clearing the flag on leaving the tab means a pause recorded earlier does not trigger a
        // reload on the next resume.
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onReenter(int position) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadCourses(skuId, classId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // For example, leaving the app and coming back sets and then clears the flag and reloads
        // through onEnter(0). A resume with no pause before it does nothing.
        if (isPaused) {
            isPaused = false;
            onEnter(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSkuSelect(SkuSelectEvent event) {

    }

    private static class VideoItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, RecyclerView parent, @NonNull RecyclerView.State state) {
            // The view's adapter position decides whether a top gap is added.
            int position = parent.getLayoutManager().getPosition(view);

            int verticalSpace = DpUtils.dp(12.0F);

            // Only the first row gets a top gap, so rows next to each other are separated by one
            // 12 dp bottom gap, not 24.
            if (position == 0) {
                outRect.top = verticalSpace;
            }
            outRect.bottom = verticalSpace;

            // Every row gets 16 dp on both sides.
            outRect.left = outRect.right = DpUtils.dp(16.0F);
        }
    }
}
