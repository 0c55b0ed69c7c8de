/*
 * Builds the question-bank home screen. It shows the chosen subject's title, an exam countdown,
 * the practice count and accuracy, a grid of module tiles, and one default module embedded as a
 * child fragment in qbank_home_frame. requestData asks QbankHomeViewModel for data, and its
 * LiveData observers feed the setters here. Those setters also cache their results in the
 * "qbank-setting" SPUtils store, keyed by skuCode and subjectId, so getOffLineData can redraw the
 * same screen without a network. subjectId, AppInfo.subjectId/subjectName and currentIsVip are
 * shared state: a subject change or a VIP change reruns requestData and restyles the page. Views
 * must be bound in initView and observers wired in initViewModel before initListener,
 * initAfterView or requestData touch them.
 */
package com.evdanix.qbank.ui.home

import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.RenderMode
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.evdanix.module_frame.integral.IntegralAExportHelper
import com.evdanix.module_frame.integral.IntegralExportCallback
import com.evdanix.module_frame.integral.IntegralVipSkuEntity
import com.evdanix.posters.ui.PosterBannerView
import com.evdanix.qbank.R
import com.evdanix.qbank.api.AppInfo
import com.evdanix.qbank.api.UserInfo
import com.evdanix.qbank.base.QbankBaseFragment
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.event.RefreshVipEvent
import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.bean.home.HomeModelInfoEntity
import com.evdanix.qbank.bean.home.HomePointsUpdateEntity
import com.evdanix.qbank.bean.home.HomeSubjectEntity
import com.evdanix.qbank.bean.home.HomeUserInfoEntity
import com.evdanix.qbank.listener.QbankHomeNotDataListener
import com.evdanix.qbank.listener.QbankNetWorkRetryListener
import com.evdanix.qbank.ui.chapter.QbankTestChapterFragment
import com.evdanix.qbank.ui.home.dialog.CityListDialog
import com.evdanix.qbank.ui.home.fragment.QbankNetWorkErrorFragment
import com.evdanix.qbank.ui.home.fragment.QbankNotDataFragment
import com.evdanix.qbank.ui.home.popup.QbankHomeMorePopup
import com.evdanix.qbank.ui.home.viewmodel.QbankHomeViewModel
import com.evdanix.qbank.ui.list.QbankBetActivity
import com.evdanix.qbank.ui.list.QbankHistoryActivity
import com.evdanix.qbank.ui.list.QbankPSCListActivity
import com.evdanix.qbank.ui.points.QbankTestingPointsFragmentNew
import com.evdanix.qbank.ui.special.fragment.QbankSpecialListFragment
import com.evdanix.qbank.ui.training.QbankTopicTrainingActivity
import com.evdanix.qbank.ui.wrongset.QbankCollectSetActivity
import com.evdanix.qbank.ui.wrongset.QbankQuestionRecordActivity
import com.evdanix.qbank.ui.wrongset.QbankWrongTopicSetActivity
import com.evdanix.qbank.utils.AppContextHolder
import com.evdanix.qbank.utils.ImageUrlHelper
import com.evdanix.qbank.utils.IntegralDialogHelper
import com.evdanix.qbank.utils.QbankJumpHelper
import com.evdanix.qbank.utils.ViewStatusUtils
import com.evdanix.qbank.utils.XnAnimUtils
import com.evdanix.qbank.view.QbankCommonDialog
import com.evdanix.qbank.view.QbankFocusOnWxDialog
import com.evdanix.qbank.view.QbankServerBusyDialog
import com.evdanix.qbank_transfer.QbankServeListener
import com.evdanix.qbank_transfer.QbankTransferHelper
import com.evdanix.qbank_transfer.bean.QbankHomePageStateChangeEventVo
import com.evdanix.qbank_transfer.bean.QbankZTToAppletEvent
import com.evdanix.qbank_transfer.init.QbankInitHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gridviewpager.GridViewPager
import com.tencent.mars.xlog.Log
import remoteconfig.RemoteConfigManager
import display.DensityUtils
import com.jakewharton.rxbinding2.view.RxView
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import user.UserStatusHelper
import user.VipIconHelper
import org.greenrobot.eventbus.EventBus
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.evdanix.qbank.ui.home.popup.QbankSubjectListPopup as SubjectPopup

class QbankHomeFragment : QbankBaseFragment(), View.OnClickListener {
    override fun getLayoutId() = R.layout.nqbank_fragment_home

    lateinit var titlePullIv: ImageView
    private lateinit var shadowView: View
    lateinit var titleText: TextView
    private lateinit var qbankHomeMorePopup: QbankHomeMorePopup
    private lateinit var qbankFocusOnWxDialog: QbankFocusOnWxDialog
    private lateinit var qbankHomeViewModel: QbankHomeViewModel
    /**
     * Null until a non-empty subject list arrives, and reset to null when a list comes back empty.
     * While it is null, tapping the title does nothing.
     */
    private var qbankSubjectPop: SubjectPopup? = null

    private lateinit var handIv: ImageView
    private lateinit var handVipIv: ImageView
    lateinit var day1: TextView
    lateinit var day2: TextView
    /**
     * Non-null only while the subject has more than one exam city; updateExamInfos clears it in
     * every other case, so tapping the countdown row then does nothing.
     */
    private var cityListDialog: CityListDialog? = null
    lateinit var day3: TextView
    lateinit var daytv1: TextView
    lateinit var daytv2: TextView
    /**
     * Zero means no subject has been chosen yet. setSubjectListData then adopts the first subject,
     * and requestData skips every per-subject request.
     */
    var subjectId: Long = 0
    /**
     * Login state recorded at the last check; onResume compares it with the current state to
     * decide whether to request user info or only redraw the header.
     */
    var userStatus: Boolean = false
    lateinit var iv_zixun: ImageView
    lateinit var iv_wechat: ImageView
    lateinit var ll_zx_layout: LinearLayout
    lateinit var qbank_home_fl_robot_zx: FrameLayout
    lateinit var qbank_home_iv_robot_zx: com.airbnb.lottie.LottieAnimationView
    lateinit var nqbank_rl_guide_wrong_update: android.widget.RelativeLayout
    lateinit var qbank_home_toggle: android.widget.ImageView
    lateinit var qbank_home_head_iv: android.widget.ImageView
    lateinit var qbank_home_name_tv: android.widget.TextView
    lateinit var qbank_home_back_iv: android.widget.ImageView
    lateinit var qbank_home_title_pull_cl: ConstraintLayout
    lateinit var qbank_home_exam_count_down_ll: android.widget.LinearLayout
    /**
     * Main-thread scope used by getOffLineData to parse cached JSON off the main thread; it is
     * cancelled in onDestroy.
     */
    var mainScope: CoroutineScope = MainScope()
    lateinit var qbank_home_rl_login: android.widget.RelativeLayout
    lateinit var qbank_home_rl_login_text: android.widget.RelativeLayout
    lateinit var qbank_home_banner: PosterBannerView
    lateinit var nqbank_home_top: ImageView
    lateinit var qbank_home_nbyt_vip_tv: TextView
    lateinit var qbank_home_topic_quantity_cl: ConstraintLayout
    lateinit var qbank_home_accuracy_cl: ConstraintLayout
    /**
     * Set to false when a VIP refresh starts, and to true after a successful refresh or a
     * RefreshVipEvent.
     */
    var isRefreshVip = false
    @Suppress("DEPRECATION")
    lateinit var srl: com.scwang.smart.refresh.layout.SmartRefreshLayout
    lateinit var sv: androidx.core.widget.NestedScrollView
    lateinit var maintainClose: android.widget.ImageView
    /**
     * Reset to false by requestData before modules are requested; setModelInfosData sets it when
     * any module has isVip == 2.
     */
    var isHaveVipPage = false
    lateinit var maintainTime: android.widget.TextView
    /**
     * VIP state the page was last styled for by switchPage2Vip; refreshVip compares it with
     * UserInfo.userVip to decide whether a reload is needed.
     */
    var currentIsVip = false
    lateinit var maintainView: View
    lateinit var maintainLl: android.widget.LinearLayout
    lateinit var serverBusyDialog: QbankServerBusyDialog
    /**
     * Consult type read from the remote config key "learning_consultant". The default "4" and an
     * empty value both select the share icon in initZixun and the share action in onClick.
     */
    var xnType: String = "4"
    /**
     * True while the consult tip is in its resting position. The scroll listener flips it each
     * time scrollY crosses 500, so the slide runs once per crossing and not on every scroll event.
     */
    var xnNewMessageAnimState: Boolean = true
    /**
     * Master switch for the robot slide; while it is false the scroll listener leaves the robot
     * icon alone.
     */
    var isRobotAnim: Boolean = true
    /**
     * Whether the robot icon is slid in. The animator listeners flip it at the start and end of
     * each slide, so a slide cannot be restarted in the direction it is already going.
     */
    var isTranRobotShow: Boolean = true

    /**
     * Redraws the home screen from the SPUtils cache while offline. The exam countdown falls back
     * to the dash placeholder because exam data is not cached, only the selected city is.
     */
    private fun getOffLineData() {
        setExamData(null)
        val homeTopicQuantity = (SPUtils.getInstance("qbank-setting").getString("qbank_home_user_topic_quantity_${AppInfo.skuCode}_$subjectId"))
        val homeUserAccuracy = (SPUtils.getInstance("qbank-setting").getString("qbank_home_user_accuracy_${AppInfo.skuCode}_$subjectId"))

        // Both cached values must be non-empty; if either is missing, both counters show the
        // defaults "0" and "0%" so they never disagree.
        if (homeTopicQuantity.isNotEmpty() && homeUserAccuracy.isNotEmpty()) {
            rootView!!.findViewById<TextView>(R.id.qbank_home_topic_quantity_tv).text = homeTopicQuantity
            rootView!!.findViewById<TextView>(R.id.qbank_home_accuracy_tv).text = homeUserAccuracy
        } else {
            rootView!!.findViewById<TextView>(R.id.qbank_home_topic_quantity_tv).text = "0"
            rootView!!.findViewById<TextView>(R.id.qbank_home_accuracy_tv).text = "0%"
        }

        // Each JSON parse runs on Dispatchers.Default, and its result is applied back on the main
        // thread by mainScope. The two launches are independent, so subjects and modules may
        // finish in either order.
        mainScope.launch {
            val subjectList = withContext(Dispatchers.Default) {
                val json = SPUtils.getInstance("qbank-setting").getString("qbank_transfer_subject_data_${AppInfo.skuCode}")
                // A missing key yields an empty string, which Gson parses to null;
                // setSubjectListData treats null as "no subjects" and clears the popup.
                Gson().fromJson<ArrayList<HomeSubjectEntity>>(json, object : TypeToken<ArrayList<HomeSubjectEntity>>() {}.type)
            }
            setSubjectListData(subjectList)
        }
        mainScope.launch {
            val modelInfoList = withContext(Dispatchers.Default) {
                val json = SPUtils.getInstance("qbank-setting").getString("qbank_home_moodel_infos_${AppInfo.skuCode}_$subjectId")
                Gson().fromJson<ArrayList<HomeModelInfoEntity>>(json, object : TypeToken<ArrayList<HomeModelInfoEntity>>() {}.type)
            }
            // isFromOffline = true means an empty or missing module cache leaves the grid and
            // frame as they are, instead of hiding the grid and showing the no-data fragment.
            setModelInfosData(modelInfoList, isFromOffline = true)
        }
    }

    /**
     * 隐藏答疑提示
     */
    private fun hidenZxTip() {
        ll_zx_layout.visibility = View.GONE
    }

    /**
     * 设置标题模式
     */
    private fun initSubjectTitle(subjectName: String) {
        // Truncates the subject name to 10 characters, or to 7 when consult is enabled. For
        // example, a 12-character name under the 10 limit becomes its first 10 characters plus
        // "...", while a name of exactly 10 is shown whole.
        var showName = subjectName
        var textLength = 10
        if (QbankTransferHelper.getInstance(activity).isConsultEnabled()) {
            textLength = 7
        }
        Log.e("QBankLog", "QbankHomeFragment-subname:$subjectName")
        if (showName.length > textLength) {
            showName = showName.substring(0, textLength) + "..."
        }
        titleText.text = showName
        Log.e("QBankLog", "QbankHomeFragment-subname-after:${titleText.text}")
    }
    /**
     * 获取答疑类型
     */
    private fun initZixun() {
        // Changes nothing unless consult is enabled. It shows the consult icon only when xnType is
        // neither "4" nor empty and consult is not hidden for this skuCode; otherwise it shows the
        // share icon, using the same rule onClick applies to the tap.
        if (QbankTransferHelper.getInstance(context).isConsultEnabled()) {
            xnType = RemoteConfigManager.getInstance().getConfigParam(context, "learning_consultant")
            iv_zixun.setImageResource(if ("4" != xnType && !TextUtils.isEmpty(xnType) && !UserStatusHelper.isConsultHidden(AppInfo.skuCode)) {
                R.drawable.nqbank_sy_icon_kf
            } else {
                R.drawable.nqbank_sy_icon_fx
            })
        }
    }

    /**
     * 刷新VIP状态，如果VIP状态发生变化，那么刷新页面
     */
    private fun refreshVip() {
        // The page reloads only when the refresh succeeds and reports true, and the VIP state then
        // differs from the one the page is styled for. onError leaves the page unchanged.
        isRefreshVip = false
        QbankInitHelper.instance.qbankInitCallBack.refreshVipState(object : QbankServeListener<Boolean> {
            override fun onSuccess(s: Boolean) {
                if (s) {
                    isRefreshVip = true
                    // Example: the page is styled as non-VIP (currentIsVip false) and the user has
                    // just become VIP (userVip true), so data is reloaded. switchPage2Vip then
                    // sets currentIsVip to true, so the next refresh finds no difference and does
                    // nothing.
                    if (currentIsVip != UserInfo.userVip) {
                        requestData()
                        switchPage2Vip()
                        initZixun()
                        initRobot()
                    }
                }
            }

            override fun onError() {

            }

        })
    }

    private fun initRobot() {
        val initCallBack = QbankInitHelper.instance.qbankInitCallBack
        // Shows and plays the robot animation when the init callback allows it. Otherwise it hides
        // the robot and cancels the animation, but only if it is running.
        if (initCallBack.isShowRobot) {
            qbank_home_fl_robot_zx.visibility = View.VISIBLE
            qbank_home_iv_robot_zx.playAnimation()
        } else {
            qbank_home_fl_robot_zx.visibility = View.GONE
            if (qbank_home_iv_robot_zx.isAnimating()) {
                qbank_home_iv_robot_zx.cancelAnimation()
            }
        }
    }

    /**
     * With one exam entry, it shows that entry and caches its city as the selected one. With
     * several, it shows the entry whose city matches the cached choice and builds a city picker.
     * With none or null, it hides the countdown row.
     */
    private fun updateExamInfos(list: ArrayList<HomeExamInfosEntity>?) {
        if (list != null) {
            if (list.size == 1) {
                qbank_home_exam_count_down_ll.visibility = View.VISIBLE
                if (list[0].cityName != null) {
                    SPUtils.getInstance("qbank-setting").put("qbank_home_exam_city_${subjectId}", list[0].cityName)
                }
                setExamData(list[0])
            } else if (list.size > 1) {
                qbank_home_exam_count_down_ll.visibility = View.VISIBLE
                var hasSelect = false
                // If several entries share the cached city name, the last one wins, because each
                // match overwrites the display.
                list?.iterator()?.forEach {
                    if (it.cityName == getSelCity()) {
                        setExamData(it)
                        hasSelect = true
                    }
                }
                // The cached city may not be in the new list, for example after the subject
                // changed; the placeholder is shown until the user picks a city from the dialog.
                if (!hasSelect) {
                    setExamData(null)
                }
                cityListDialog = CityListDialog(
                        context!!,
                list,
                        object : CityListDialog.ClickListener {
                            override fun onClick(index: Int) {
                                // A pick is cached per subject, so getSelCity restores it the next
                                // time the list has several cities.
                                SPUtils.getInstance("qbank-setting").put("qbank_home_exam_city_${subjectId}", list[index].cityName)
                                setExamData(list[index])
                            }
                        }
                )
                // Returning here skips the reset below, so the city dialog survives only in the
                // multi-city case.
                return
            } else {
                setExamData(null)
                qbank_home_exam_count_down_ll.visibility = View.GONE
            }
        } else {
            qbank_home_exam_count_down_ll.visibility = View.GONE
            setExamData(null)
        }
        // Drops any dialog built for an earlier subject, so tapping the countdown cannot offer
        // stale cities.
        cityListDialog = null
    }


    private val requestUserInfoObserver: Observer<HomeUserInfoEntity?> = Observer {
        updateUserInfo(it)
    }

    /**
     * Shows the maintenance overlay. A null message hides the time row and a non-null one shows
     * it. Nothing here hides the overlay again; its close button finishes the activity.
     */
    private fun showMaintain(s: String?) {
        maintainView.visibility = View.VISIBLE
        if (s == null) {
            maintainLl.visibility = View.GONE
        } else {
            maintainLl.visibility = View.VISIBLE
            maintainTime.text = s
        }
    }

    private fun showPointsUpdate(entity: HomePointsUpdateEntity?) {
        // The notice dialog appears only when isAlert is exactly 1; null or any other value shows
        // nothing.
        if (entity != null && entity.isAlert == 1) {
            pointsUpdateShow(entity.details)
        }
    }

    @Suppress("DEPRECATION")
    private val requestExamInfosObserver: Observer<ArrayList<HomeExamInfosEntity>> = Observer {
        updateExamInfos(it)
    }

    /**
     * Fills the counters from the server result, with "0" and "0%" for null. It then writes the
     * same text to the cache keys getOffLineData reads, so the offline view matches the last
     * online one.
     */
    private fun updateUserInfo(it: HomeUserInfoEntity?) {
        rootView!!.findViewById<TextView>(R.id.qbank_home_topic_quantity_tv).text = it?.doTitleCount?.toString() ?: "0"
        rootView!!.findViewById<TextView>(R.id.qbank_home_accuracy_tv).text = if (it == null) "0%" else (ViewStatusUtils.mathAccuracy(it.accuracy) + "%")

        SPUtils.getInstance("qbank-setting").put("qbank_home_user_topic_quantity_${AppInfo.skuCode}_$subjectId"
                , if (it != null) it.doTitleCount.toString() else "0")
        SPUtils.getInstance("qbank-setting").put("qbank_home_user_accuracy_${AppInfo.skuCode}_$subjectId"
                , if (it != null) ViewStatusUtils.mathAccuracy(it.accuracy).toString() + "%" else "0%")
    }

    private val requestSubjectObserver: Observer<ArrayList<HomeSubjectEntity>?> = Observer {
        // Declared to allow null, but passes the value on with a non-null assertion.
        setSubjectListData(it!!)
    }

    /**
     * When no subject is chosen yet, it adopts the first one and reloads. It always rebuilds the
     * subject popup, highlighting the entry whose name equals AppInfo.subjectName; pos stays -1
     * when none matches.
     */
    private fun setSubjectListData(list: ArrayList<HomeSubjectEntity>?) {
        if (list != null && list.size > 0) {
            if (0L == subjectId) {
                subjectId = list[0].id
                //科目名称
                var subjectName = list[0].subName
                AppInfo.subjectId = subjectId
                AppInfo.subjectName = subjectName
                initSubjectTitle(subjectName)
                // This reload asks for the subject list again, but by then subjectId is non-zero,
                // so the next pass only rebuilds the popup and does not reload again.
                requestData()
            }
            titlePullIv.visibility = View.VISIBLE
            var pos = -1
            // Matching is by name, so if two subjects share a name, the later index is
            // highlighted.
            list?.forEachIndexed { index, qbankSubjectEntity ->
                if (qbankSubjectEntity.subName == AppInfo.subjectName) {
                    pos = index
                }
            }
            qbankSubjectPop = SubjectPopup(context!!, list, pos, object : SubjectPopup.ClickListener {
                // Choosing a subject updates the title, the local subjectId and AppInfo before
                // reloading, so every per-subject request and cache key uses the new id.
                override fun onClick(index: Int) {
                    run {
                        initSubjectTitle(list[index].subName)
                        subjectId = list[index].id
                        AppInfo.subjectId = list[index].id
                        AppInfo.subjectName = list[index].subName
                        requestData()
                    }
                }
            }, object : SubjectPopup.PopDismissListener {
                // Undoes what onClick did on opening: fades out and hides the shadow, then turns
                // the pull arrow back.
                override fun onDismiss() {
                    run {
                        shadowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.nqbank_home_pop_fade_out))
                        shadowView.visibility = View.GONE
                        qbankHomeViewModel.clickPull(titlePullIv, false)
                    }
                }
            })
        } else {
            qbankSubjectPop = null
        }
    }

    /**
     * Passed to QbankNetWorkErrorFragment. It is built as a Parcelable whose describeContents
     * returns 0 and whose writeToParcel writes nothing. A retry repeats the same banner, data and
     * VIP refresh as pull-to-refresh.
     */
    private val retryListener: QbankNetWorkRetryListener = object : QbankNetWorkRetryListener() {
        override fun describeContents(): Int {
            return 0
        }

        override fun onRetry() {
            Log.d("QbankHomeFragment","QbankNetWorkRetryListener onRetry()")
            refreshBanner()
            requestData()
            refreshVip()
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    /**
     * Placed in each default module's Bundle under "flistener" by setModelInfosData; a module that
     * reports no data has the frame swapped for QbankNotDataFragment.
     */
    private val notDataListener: QbankHomeNotDataListener = object : QbankHomeNotDataListener() {
        override fun describeContents(): Int {
            return 0
        }

        override fun noData() {
            childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankNotDataFragment()).commit()
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }

    /**
     * Whether the last notifyScrollTop call reported true; it keeps the scroll listener from
     * repeating the same notice. Type 2 of changeHomePageState resets it after scrolling to the
     * top.
     */
    var scrollTopState: Boolean = false
    /**
     * Restyles the header and both counter cards for the VIP or non-VIP look, and records that
     * state in currentIsVip for refreshVip to compare against.
     */
    private fun switchPage2Vip() {
        if (UserInfo.userVip) {
            currentIsVip = true
            nqbank_home_top.setImageResource(R.drawable.nqbank_home_userinfo_background_vip)
            qbank_home_nbyt_vip_tv.visibility = View.VISIBLE
            qbank_home_topic_quantity_cl.setBackgroundResource(R.drawable.nqbank_shepe_quantity_background_vip)
            qbank_home_accuracy_cl.setBackgroundResource(R.drawable.nqbank_shepe_quantity_background_vip)
        } else {
            currentIsVip = false
            nqbank_home_top.setImageResource(R.drawable.nqbank_home_userinfo_background)
            qbank_home_nbyt_vip_tv.visibility = View.GONE
            qbank_home_topic_quantity_cl.setBackgroundResource(R.drawable.nqbank_shepe_quantity_background)
            qbank_home_accuracy_cl.setBackgroundResource(R.drawable.nqbank_shepe_quantity_background)
        }
    }

    /**
     * Sticky, so an event posted before this fragment registered is still delivered on
     * registration. Type 1 reloads everything, type 2 scrolls to the top, and type 3 shows or
     * hides the consult tip; other types only remove the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun changeHomePageState(vo: QbankHomePageStateChangeEventVo) {
        if (1 == vo.type) {
            initSubjectTitle(AppInfo.subjectName)
            qbankHomeViewModel.requestSubjectList(AppInfo.skuCode, false)
            refreshBanner()
            requestData()
            refreshVip()
            initZixun()
            initRobot()
        } else if (2 == vo.type) {
            // fling(0) stops any fling in progress, so the smooth scroll to the top is not
            // overridden by leftover momentum.
            sv.fling(0)
            sv.smoothScrollTo(0, 0)
            scrollTopState = false
        } else if (3 == vo.type) {
            if (QbankTransferHelper.getInstance(context).isConsultEnabled()) {
                xnType = RemoteConfigManager.getInstance().getConfigParam(context, "learning_consultant")
                //类型为1或2时显示答疑提示
                if ("1" == xnType || "2" == xnType) {
                    ll_zx_layout.visibility = View.VISIBLE
                } else {
                    ll_zx_layout.visibility = View.GONE
                }
            }

        }
        // Removing the sticky event stops it from being redelivered on a later registration.
        EventBus.getDefault().removeStickyEvent(vo)
    }

    /**
     * Online, it checks for a points-update notice and refreshes VIP state; offline, it paints
     * cached data first. requestData runs in both cases, and offline it puts the network-error
     * fragment into the frame.
     */
    override fun initAfterView() {
        initSubjectTitle(AppInfo.subjectName)
        switchPage2Vip()
        if (NetworkUtils.isConnected()) {
            qbankHomeViewModel.requestPointsUpdate(subjectId)
            refreshVip()
        } else {
            getOffLineData()
        }
        this.requestData()
        // The WeChat icon is shown only for the listed appType values; for every other value it
        // keeps its layout visibility.
        if (intArrayOf(9, 10, 56, 11, 21,14,62).contains(AppInfo.appType)) {
            iv_wechat.visibility = View.VISIBLE
        }

        // Scrolls to the top and reloads the banner, since initAfterView is also rerun from
        // onResume after a subject change.
        sv.scrollTo(0, 0)
        refreshBanner()

    }

    @Suppress("DEPRECATION")
    override fun initBeforeView(savedInstanceState: Bundle?) {
        // Registration comes first so that sticky home-state events are delivered before the views
        // are built.
        EventBus.getDefault().register(this)
        userStatus = UserStatusHelper.isLogin()
        qbankHomeMorePopup = QbankHomeMorePopup(activity!!)
        qbankFocusOnWxDialog = QbankFocusOnWxDialog()
        subjectId = AppInfo.subjectId
        // Defaults to true when there are no arguments or the key is missing.
        isFromTab = arguments?.getBoolean("isFromTab", true) ?: true
    }

    @Suppress("DEPRECATION")
    @SuppressLint("CheckResult")
    override fun initListener() {
        // Pull-to-refresh runs the same banner, data and VIP trio as the network retry listener.
        srl.setOnRefreshListener {
            refreshBanner()
            requestData()
            refreshVip()
        }
        maintainClose.setOnClickListener { activity?.finish() }
        qbank_home_head_iv.setOnClickListener(this)
        qbank_home_name_tv.setOnClickListener(this)
        qbank_home_back_iv.setOnClickListener(this)
        qbank_home_toggle.setOnClickListener(this)
        qbank_home_title_pull_cl.setOnClickListener(this)
        qbank_home_exam_count_down_ll.setOnClickListener(this)
        qbank_home_rl_login_text.setOnClickListener(this)
        // throttleFirst ignores extra taps within 1000 ms, so a double tap cannot show the dialog
        // twice.
        RxView.clicks(iv_wechat).throttleFirst(1000L, TimeUnit.MILLISECONDS).subscribe {
            qbankFocusOnWxDialog.show(fragmentManager!!, qbankFocusOnWxDialog.javaClass.simpleName)
        }
        RxView.clicks(nqbank_rl_guide_wrong_update).throttleFirst(1000L,TimeUnit.MILLISECONDS).subscribe {
            nqbank_rl_guide_wrong_update.visibility = View.GONE
        }
        iv_zixun.setOnClickListener(this)
        qbank_home_iv_robot_zx.setOnClickListener(this)
        ll_zx_layout.setOnClickListener(this)
        sv.setOnScrollChangeListener { v: androidx.core.widget.NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            //滚动距离超过1700时通知顶部状态
            if (scrollY > 1700) {
                if (!scrollTopState) {
                    scrollTopState = true
                    QbankJumpHelper.notifyScrollTop(true)
                }
            } else {
                if (scrollTopState) {
                    scrollTopState = false
                    QbankJumpHelper.notifyScrollTop(false)
                }
            }
            //底部答疑提示动画==距离顶部500
            if (scrollY > 500) {
                if (xnNewMessageAnimState) {
                    xnNewMessageAnimState = false
                    XnAnimUtils.startXNAnim(ll_zx_layout, 0f, DensityUtils.dpToPx(context, 100f), 2)
                }
            } else if (!xnNewMessageAnimState) {
                xnNewMessageAnimState = true
                XnAnimUtils.startXNAnim(ll_zx_layout, DensityUtils.dpToPx(context, 100f), 0f, 2)
            }
            // Negative change means scrollY decreased, so the content moved back toward the top;
            // the robot then slides in from a 40.18 dp offset to 0.
            val isUp = (scrollY - oldScrollY < 0)
            if (isUp) {
                //向上滑动
                if (!qbank_home_fl_robot_zx.isShown) {
                    return@setOnScrollChangeListener
                }
                if (!isRobotAnim) {
                    return@setOnScrollChangeListener
                }
                // Each animator is created lazily on the first scroll in its direction. It gets a
                // listener that keeps isTranRobotShow in step with the slide.
                if (!::tranRobotZxLeft.isInitialized) {
                    tranRobotZxLeft = ObjectAnimator.ofFloat(qbank_home_iv_robot_zx, "translationX", DensityUtils.dpToPx(null, 40.18f), 0f)
                    tranRobotZxLeft.duration = 300;
                    tranRobotZxLeft.addListener(RobotZxLeftListener(this))
                }
                // Already shown, or slide-out in progress (its listener sets the flag at start):
                // no slide-in now.
                if (isTranRobotShow)
                    return@setOnScrollChangeListener
                // Resumes the Lottie animation that the slide-out paused, so the robot moves again
                // once it is visible.
                qbank_home_iv_robot_zx.resumeAnimation()

                tranRobotZxLeft.start()
            } else {
                //向下滑动
                if (!qbank_home_fl_robot_zx.isShown) {
                    return@setOnScrollChangeListener
                }
                if (!isRobotAnim) {
                    return@setOnScrollChangeListener
                }
                if (!::tranRobotZxRight.isInitialized) {
                    tranRobotZxRight = ObjectAnimator.ofFloat(qbank_home_iv_robot_zx, "translationX", 0f, DensityUtils.dpToPx(null, 40.18f))
                    tranRobotZxRight.duration = 300;
                    tranRobotZxRight.addListener(RobotZxRightListener(this))
                }
                // Already hidden, or slide-in in progress (its listener clears the flag at start):
                // no slide-out now.
                if (!isTranRobotShow)
                    return@setOnScrollChangeListener
                // Pauses the Lottie loop while the robot is slid away, and only if it is running.
                if (qbank_home_iv_robot_zx.isAnimating()) {
                    qbank_home_iv_robot_zx.pauseAnimation()
                }

                tranRobotZxRight.start()
            }
        }
    }

    /**
     * Slide-in animator, built on the first upward scroll with the robot visible.
     */
    lateinit var tranRobotZxLeft: ObjectAnimator

    lateinit var  tranRobotZxRight: ObjectAnimator

    /**
     * Clears isTranRobotShow when the slide-in starts and sets it when it ends. A downward scroll
     * during the slide-in therefore sees false and does not start the slide-out; a cancelled slide
     * leaves the flag as it was set at start.
     */
    class RobotZxLeftListener(val homeFragment: QbankHomeFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            homeFragment.isTranRobotShow = true
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            homeFragment.isTranRobotShow = false
        }
    }

    /**
     * Mirror of RobotZxLeftListener for the slide-out: the flag is true while sliding out and
     * false after. An upward scroll during the slide-out returns early and leaves it to finish.
     */
    class RobotZxRightListener(val homeFragment: QbankHomeFragment) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
            homeFragment.isTranRobotShow = false
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationStart(animation: Animator?) {
            homeFragment.isTranRobotShow = true
        }
    }


    override fun initView(view: View?) {
        titlePullIv = view!!.findViewById(R.id.qbank_home_title_pull_iv)
        shadowView = view.findViewById(R.id.qbank_home_shadow_iv)
        titleText = view.findViewById(R.id.qbank_home_title_tv)
        handIv = view.findViewById(R.id.qbank_home_head_iv)
        handVipIv = view.findViewById(R.id.qbank_home_head_vip_iv)
        day1 = view.findViewById(R.id.qbank_home_exam_day1)
        day2 = view.findViewById(R.id.qbank_home_exam_day2)
        day3 = view.findViewById(R.id.qbank_home_exam_day3)
        daytv1 = view.findViewById(R.id.qbank_home_exam_tv1)
        daytv2 = view.findViewById(R.id.qbank_home_exam_tv2)
        srl = view.findViewById(R.id.qbank_home_srl)
        sv = view.findViewById(R.id.qbank_home_sv)
        maintainClose = view.findViewById(R.id.qbank_maintain_close)
        maintainTime = view.findViewById(R.id.qbank_maintain_time)
        maintainView = view.findViewById(R.id.qbank_home_maintain_view)
        maintainLl = view.findViewById(R.id.qbank_maintain_ll)
        qbank_home_iv_robot_zx = view.findViewById(R.id.qbank_home_iv_robot_zx)
        qbank_home_fl_robot_zx = view.findViewById(R.id.qbank_home_fl_robot_zx)
        nqbank_rl_guide_wrong_update = view.findViewById(R.id.nqbank_rl_guide_wrong_update)
        // The robot animation uses hardware rendering and loops forever from the start; initRobot
        // and the scroll listener only play, pause, resume or cancel it.
        qbank_home_iv_robot_zx.setRenderMode(RenderMode.HARDWARE)
        qbank_home_iv_robot_zx.repeatCount = LottieDrawable.INFINITE
        qbank_home_iv_robot_zx.repeatMode = LottieDrawable.RESTART
        qbank_home_head_iv = view.findViewById(R.id.qbank_home_head_iv)
        qbank_home_name_tv = view.findViewById(R.id.qbank_home_name_tv)
        qbank_home_back_iv = view.findViewById(R.id.qbank_home_back_iv)
        qbank_home_title_pull_cl = view.findViewById(R.id.qbank_home_title_pull_cl)

        qbank_home_exam_count_down_ll = view.findViewById(R.id.qbank_home_exam_count_down_ll)
        qbank_home_toggle = view.findViewById(R.id.qbank_home_toggle)
        qbank_home_rl_login = view.findViewById(R.id.qbank_home_rl_login)
        qbank_home_rl_login_text = view.findViewById(R.id.qbank_home_rl_login_text)
        qbank_home_banner = view.findViewById(R.id.qbank_home_banner)
        nqbank_home_top = view.findViewById(R.id.nqbank_home_top)
        qbank_home_nbyt_vip_tv = view.findViewById(R.id.qbank_home_nbyt_vip_tv)
        qbank_home_topic_quantity_cl = view.findViewById(R.id.qbank_home_topic_quantity_cl)
        qbank_home_accuracy_cl = view.findViewById(R.id.qbank_home_accuracy_cl)
        // When toggle is enabled, the toggle icon replaces the back arrow; otherwise the back
        // arrow is shown.
        if (QbankTransferHelper.getInstance(context!!).isToggleEnabled()) {
            qbank_home_toggle.visibility = View.VISIBLE
            qbank_home_back_iv.visibility = View.GONE
        } else {
            qbank_home_toggle.visibility = View.GONE
            qbank_home_back_iv.visibility = View.VISIBLE
        }

        // When toggle is disabled and the fragment is embedded as a tab (the default), the title's
        // side frame and right buttons are hidden.
        if (!QbankTransferHelper.getInstance(context!!).isToggleEnabled() && isFromTab) {
            this.view!!.findViewById<FrameLayout>(R.id.frameLayout1).visibility = View.GONE
            this.view!!.findViewById<LinearLayout>(R.id.ll_rigt_btn).visibility = View.GONE
        }

        iv_zixun = view.findViewById(R.id.iv_zixun)
        iv_wechat = view.findViewById(R.id.iv_wechat)
        ll_zx_layout = view.findViewById(R.id.ll_zx_layout)

        // The consult icon is shown only when consult is enabled; initZixun later picks which
        // image it shows.
        if (QbankTransferHelper.getInstance(context!!).isConsultEnabled()) {
            iv_zixun.visibility = View.VISIBLE
        } else {
            iv_zixun.visibility = View.GONE
        }
        // The server-busy dialog's refresh button reruns requestData for the current subject.
        serverBusyDialog = QbankServerBusyDialog(context!!).setRefreshListener(object : QbankServerBusyDialog.OnClickListener {
            override fun onClick(dialog: DialogInterface) {
                requestData()
            }
        })
    }

    override fun initViewModel(): QbankBaseViewModel {
        // The ViewModel is scoped to this fragment, and every observer below is tied to this
        // fragment's lifecycle.
        qbankHomeViewModel = ViewModelProviders.of(this).get(QbankHomeViewModel::class.java)
        qbankHomeViewModel.run {
            qbankRequestSubjectLiveData.observe(this@QbankHomeFragment, requestSubjectObserver)
            qbankRequestExamInfosData.observe(this@QbankHomeFragment, requestExamInfosObserver)
            qbankRequestUserInfoData.observe(this@QbankHomeFragment, requestUserInfoObserver)
            qbankRequestModelInfosData.observe(this@QbankHomeFragment, requestModelInfosObserver)
            qbankRequestPointsUpdateLivaData.observe(this@QbankHomeFragment, requestPointsUpdateObserver)
            qbankRequestMaintainLivaData.observe(this@QbankHomeFragment, requestMaintainObserver)
            // After showing the dialog, it resets the LiveData to false, so an observer that
            // reattaches later gets false and does not show the dialog again.
            qbankServerBusyMaintainLivaData.observe(this@QbankHomeFragment, Observer {
                if (it) {
                    serverBusyDialog.show()
                    qbankServerBusyMaintainLivaData.value = false
                }
            })
        }
        return qbankHomeViewModel
    }

    private val requestPointsUpdateObserver: Observer<HomePointsUpdateEntity?> = Observer {
        showPointsUpdate(it)
    }

    private val requestMaintainObserver: Observer<String?> = Observer {
        showMaintain(it)
    }

    private val requestModelInfosObserver: Observer<ArrayList<HomeModelInfoEntity>?> = Observer {
        setModelInfosData(it)
    }

    /**
     * Splits the server modules into two groups. Non-default ones with a supported code become
     * grid tiles. Each module with isDefault == 1 replaces the embedded frame, so with several
     * defaults the last one stays. Fixed local tiles are then appended, the grid is bound, and the
     * raw list is cached.
     */
    private fun setModelInfosData(it: ArrayList<HomeModelInfoEntity>?, isFromOffline: Boolean = false) {
        if (it != null && it.size > 0) {
            val list = ArrayList<HomeModelInfoEntity>()
            var hasDefault = false
            for (i in 0 until it.size) {
                if (it[i].isVip == 2) {
                    isHaveVipPage = true
                }
                if (it[i].isDefault != 1) {
                    //只保留支持的模块
                    if (it[i].code == 8 || it[i].code == 21 || it[i].code == 2
                            || it[i].code == 3 || it[i].code == 5 || it[i].code == 20
                            || it[i].code == 1 || it[i].code == 12) {
                        list.add(it[i])
                    }
                } else {
                    //默认模块显示在首页下方
                    val transaction = if (NetworkUtils.isConnected()) {
                        val bundle = Bundle()
                        bundle.putParcelable("flistener", notDataListener)
                        bundle.putBoolean("model_vip_state", it[i].isVip == 2)
                        Log.e("homepagemodle", it[i].code.toString())
                        when (it[i].code) {
                            2 -> childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankTestChapterFragment().getInstance(bundle))
                            8 -> childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankSpecialListFragment().getInstance(bundle))
                            21 -> childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankTestingPointsFragmentNew().getInstance(bundle))
                            else -> childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankNotDataFragment())
                        }
                    } else {
                        childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame,
                                QbankNetWorkErrorFragment().getInstance().setNetWorkListener(retryListener))
                    }
                    transaction.commit()
                    hasDefault = true
                }
            }
            // Negative codes mark local tiles that are not from the server; the click handler
            // routes them to the wrong-topic set, favourites, question record and mock exam
            // screens.
            list.add(HomeModelInfoEntity(-100, 0, 0, "错题集"))
            list.add(HomeModelInfoEntity(-101, 0, 0, "收藏夹"))
            list.add(HomeModelInfoEntity(-103, 0, 0, "做题记录"))
            if (QbankTransferHelper.getInstance(context!!).isToggleEnabled()) {
                // Example: 4 supported modules plus 3 fixed tiles make 7 entries, so the mock tile
                // is inserted at index 5. With 1 module plus 3 fixed tiles, size 4 is below 5, so
                // it is appended at index 4.
                if (qbankHomeViewModel.getMockState()) {
                    if (list.size < 5) {
                        list.add(HomeModelInfoEntity(-104, 0, 0, "万人模考"))
                    } else {
                        list.add(5, HomeModelInfoEntity(-104, 0, 0, "万人模考"))
                    }
                }
            }
            // Without a default module the frame shows QbankNotDataFragment, so content from an
            // earlier subject does not stay on screen.
            if (!hasDefault) {
                childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankNotDataFragment()).commit()
            }
            rootView?.findViewById<GridViewPager>(R.id.qbank_home_gv)
                    ?.setSinglePageNum(Int.MAX_VALUE)
                    ?.setGridItemClickListener(object : GridViewPager.GridItemClickListener {
                        override fun click(pos: Int, position: Int, homeModelInfo: HomeModelInfoEntity) {
                            // The source tag sent to the login screen depends on the tile's code;
                            // every other code, including the local negative ones, uses "r_tiku".
                            val source = when (homeModelInfo.code) {
                                8 -> "r_ztmkzczx_tikuregister"
                                21 -> "r_ztmkzckd_tikuregister"
                                2 -> "r_ztmkzczj_tikuregister"
                                3 -> "r_ztmkzczt_tikuregister"
                                5 -> "r_ztmkzcmn_tikuregister"
                                else -> "r_tiku"
                            }
                            if (!UserStatusHelper.isLogin()) {
                                QbankJumpHelper.toLogin(source)
                                return
                            }
                            // A VIP-only tile for a non-VIP user opens the integral dialog if the
                            // integral lookup returned an entity, and the plain VIP dialog
                            // otherwise; either way nothing else opens.
                            if (!UserInfo.userVip && homeModelInfo.isVip == 2) {
                                if (integralVipSkuEntity != null) {
                                    IntegralDialogHelper.showIntegralVipDialog(context, childFragmentManager)
                                } else {
                                    isVipDialogShow()
                                }
                                return
                            }
                            // Codes 2, 8 and 21 share QbankPSCListActivity, which gets the "code"
                            // extra as 2, 8 and 10 respectively.
                            val intent = Intent(context, QbankPSCListActivity::class.java)
                            when (homeModelInfo.code) {
                                -104 -> QbankJumpHelper.toMockExam()
                                -103 -> startActivity(Intent(context, QbankQuestionRecordActivity::class.java))
                                -101 -> startActivity(Intent(context, QbankCollectSetActivity::class.java))
                                -100 -> startActivity(Intent(context, QbankWrongTopicSetActivity::class.java))
                                1 -> QbankJumpHelper.openModuleCodeOne()
                                2 -> startActivity(intent.putExtra("code", 2))
                                3 -> {
                                    // Only when the remote value is exactly "true" and the init
                                    // callback allows it does code 3 post QbankZTToAppletEvent
                                    // instead of opening the history screen.
                                    if (RemoteConfigManager.getInstance().getConfigParam(context, "Pop_ups_test") == "true"
                                            && QbankInitHelper.instance.qbankInitCallBack.isShowGHS) {
                                        EventBus.getDefault().post(QbankZTToAppletEvent())
                                    } else {
                                        startActivity(Intent(context, QbankHistoryActivity::class.java))
                                    }
                                }
                                5 -> startActivity(Intent(context, QbankBetActivity::class.java))
                                8 -> startActivity(intent.putExtra("code", 8))
                                12 -> startActivity(Intent(context, QbankFastTrainActivity::class.java))
                                20 -> startActivity(Intent(context, QbankTopicTrainingActivity::class.java))
                                21 -> startActivity(intent.putExtra("code", 10))
                            }
                        }
                    })
                    ?.setGridItemLongClickListener(object : GridViewPager.GridItemLongClickListener {
                        override fun click(pos: Int, position: Int, homeModelInfo: HomeModelInfoEntity) {
                        }
                    })
                    ?.init(list)
            rootView!!.findViewById<GridViewPager>(R.id.qbank_home_gv).visibility = View.VISIBLE
            // Caches the unfiltered server list, so getOffLineData reruns the same filtering and
            // appends the fixed tiles again instead of duplicating them.
            SPUtils.getInstance("qbank-setting").put("qbank_home_moodel_infos_${AppInfo.skuCode}_$subjectId", Gson().toJson(it))
        } else if (!isFromOffline) {
            rootView!!.findViewById<GridViewPager>(R.id.qbank_home_gv).visibility = View.GONE
            childFragmentManager.beginTransaction().replace(R.id.qbank_home_frame, QbankNotDataFragment()).commit()
        }
    }

    /**
     * Non-cancelable dialog for VIP-only tiles. Its button opens consult only when
     * AppInfo.skuZxStatus is true and otherwise shows a toast.
     */
    fun isVipDialogShow() {
        QbankCommonDialog(context!!)
                .setContent("本项目只有VIP成员可以学习哈!")
                .setBottomType(1)
                .setBottomText("点击咨询")
                .setBottomImg(R.drawable.nqbank_dialog_common_consult)
                .showClose(true)
                .onCancelable(false)
                .onClickListener(object : QbankCommonDialog.QbankDialogOnlyClickListener() {
                    override fun onClick() {
                        if (AppInfo.skuZxStatus) {
                            QbankJumpHelper.toConsult("c_guide_vip")
                        } else {
                            showToast("暂未开通咨询功能")
                        }
                    }
                })
                .show()
    }

    /**
     * Read from the "isFromTab" argument in initBeforeView; initView uses it to decide whether the
     * title's side controls are hidden.
     */
    var isFromTab = true

    override fun onClick(v: View?) {
        when (v!!.id) {
            // Avatar, name and login row open login only while logged out; when logged in the tap
            // does nothing.
            R.id.qbank_home_head_iv, R.id.qbank_home_name_tv, R.id.qbank_home_rl_login_text -> {
                if (!UserStatusHelper.isLogin()) {
                    QbankJumpHelper.toLogin("r_tiku")
                }
            }
            R.id.qbank_home_back_iv ->
                activity?.finish()
            R.id.qbank_home_toggle ->
                if (QbankTransferHelper.getInstance(context!!).isToggleEnabled()) {
                    val intent = Intent()
                    intent.action = AppContextHolder.getContext().packageName + ".QBANK_ACTION"
                    intent.putExtra("QBANK_ACTION_TYPE", 11)
                    LocalBroadcastManager.getInstance(AppContextHolder.getContext()).sendBroadcast(intent)
                }
            R.id.qbank_home_title_pull_cl ->
                if (null != qbankSubjectPop) {
                    qbankHomeViewModel.clickPull(titlePullIv, true)
                    qbankSubjectPop?.showPopupWindow(v)
                    shadowView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.nqbank_home_pop_fade_in))
                    shadowView.visibility = View.VISIBLE
                }
            R.id.qbank_home_exam_count_down_ll -> {
                cityListDialog?.show()
            }
            R.id.iv_zixun -> {
                //答疑控件
                if ("4" == xnType || TextUtils.isEmpty(xnType) || UserStatusHelper.isConsultHidden(AppInfo.skuCode)) {
                    QbankJumpHelper.toShare(this, "SHARE_SOURCE_QBANK_HOME")
                    return
                } else {
                    hidenZxTip()
                }
                QbankJumpHelper.toConsult("c_guide_login")
            }
            R.id.qbank_home_iv_robot_zx -> {
                //机器人答疑
                QbankJumpHelper.toConsult("c_guide_login")
            }
            R.id.ll_zx_layout -> {
                //新消息提示
                hidenZxTip()
                QbankJumpHelper.toConsult("c_guide_login")
            }
            else -> {
            }
        }

    }

    /**
     * Cancelling the scope stops pending cache parses from touching views after destruction;
     * unregistering matches the register call in initBeforeView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()
        // When the login state is unchanged, it fetches fresh user info and redraws the header.
        // When it changed, it only redraws the header and records the new state.
        if (userStatus == UserStatusHelper.isLogin()) {
            qbankHomeViewModel.requestUserInfo(AppInfo.skuCode, subjectId)
            setUserInfo()
        } else {
            setUserInfo()
            userStatus = UserStatusHelper.isLogin()
        }
        initZixun()
        initRobot()
        // When another screen has switched AppInfo.subjectId while a subject was already loaded,
        // it adopts the new id and reruns the full initAfterView load; otherwise it only refreshes
        // VIP state.
        if (0L != subjectId && subjectId != AppInfo.subjectId) {
            subjectId = AppInfo.subjectId
            initAfterView()
        } else {
            refreshVip()
        }
    }

    @SuppressLint("SetTextI18n")
    fun pointsUpdateShow(content: String) {
        QbankCommonDialog(context!!)
                .setContent(content)
                .setBottomType(0)
                .onCancelable(false)
                .setTitle("通 知")
                .setBottomText("我知道了")
                .onClickListener(PointsUpdateDialogListener())
                .show()
    }

    class PointsUpdateDialogListener : QbankCommonDialog.QbankDialogOnlyClickListener() {
        override fun onClick() {

        }

    }

    /**
     * Reloads the banner for the position given by the init callback; it is called on start,
     * refresh, retry and home-state type 1.
     */
    fun refreshBanner() {
        qbank_home_banner.fetchBannerData(bannerPosition = QbankInitHelper.instance.qbankInitCallBack.bannerPosition)
    }

    /**
     * The key uses only subjectId, unlike the counter keys, which also include skuCode; an unset
     * city returns an empty string, which matches no non-empty city name.
     */
    fun getSelCity(): String {
        return SPUtils.getInstance("qbank-setting")
                .getString("qbank_home_exam_city_$subjectId")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshVip(vo: RefreshVipEvent) {
        Log.e("refreshVip", "接收到EventBus")
        isRefreshVip = true
        if (UserInfo.userVip) {
            requestData()
            switchPage2Vip()
            initZixun()
            initRobot()
        }
    }

    /**
     * Offline, it only shows the network-error fragment. Online, it always asks for the subject
     * list, and asks for exam, user, module and integral data only once a subject is chosen.
     */
    fun requestData() {
        if (NetworkUtils.isConnected()) {
            qbankHomeViewModel.requestSubjectList(AppInfo.skuCode, false)
            if (0L != subjectId) {
                qbankHomeViewModel.requestExamInfos(AppInfo.skuCode, subjectId)
                qbankHomeViewModel.requestUserInfo(AppInfo.skuCode, subjectId)
                isHaveVipPage = false
                qbankHomeViewModel.requestModelInfos(AppInfo.skuCode, subjectId)
                //判断“积分商城”是否开启
                IntegralAExportHelper.getInstance().getVipBySkuAndTime(1, object : IntegralExportCallback {
                    override fun onSuccess(p0: IntegralVipSkuEntity?) {
                        if (null != p0) {
                            integralVipSkuEntity = p0
                            SPUtils.getInstance("qbank-setting").put("sp_qbank_have_integral_shop", true)
                        } else {
                            SPUtils.getInstance("qbank-setting").put("sp_qbank_have_integral_shop", false)
                        }
                    }

                    override fun onError(p0: Throwable?) {
                    }

                    override fun onException(p0: Int) {

                    }
                })

            }
        } else {
            childFragmentManager.beginTransaction()
                    .replace(R.id.qbank_home_frame, QbankNetWorkErrorFragment().getInstance()
                            .setNetWorkListener(retryListener))
                    .commit()
        }
        // Ends the pull-to-refresh spinner as soon as the requests are issued, not when they
        // return.
        srl.finishRefresh()
    }

    /**
     * Non-null after the integral lookup returns an entity; it decides which dialog a VIP-gated
     * tile opens.
     */
    var integralVipSkuEntity: IntegralVipSkuEntity? = null

    /**
     * Resets every part of the countdown to visible first, so hiding from an earlier entry does
     * not carry over. Type 1 shows a two-character month value, e.g. "07" as "0" and "7" with the
     * third digit hidden. Other types show three-character days, e.g. "125" as 1, 2, 5; "000"
     * shows the exam-day message.
     */
    fun setExamData(entity: HomeExamInfosEntity?) {
        day1.visibility = View.VISIBLE
        day2.visibility = View.VISIBLE
        day3.visibility = View.VISIBLE
        daytv2.visibility = View.VISIBLE
        rootView!!.findViewById<LinearLayout>(R.id.qbank_home_exam_count_down_ll).visibility = View.VISIBLE
        if (null != entity) {
            daytv1.text = if (entity.type == 1) "预计开考" else "考试倒计时"
            daytv2.text = if (entity.type == 1) if (!entity.isNextYear) "月" else "月 (次年)" else "天"

            if (entity.type == 1) {
                // A value of another length leaves the digit texts from the previous display
                // unchanged.
                if (entity.ext.toString().length == 2) {
                    day1.text = entity.ext.substring(0, 1)
                    day2.text = entity.ext.substring(1, 2)
                    day3.visibility = View.GONE
                }
            } else {
                if (entity.ext.toString() != "000") {
                    if (entity.ext.toString().length == 3) {
                        day1.text = entity.ext.substring(0, 1)
                        day2.text = entity.ext.substring(1, 2)
                        day3.text = entity.ext.substring(2, 3)
                    }
                } else {
                    daytv1.text = "今日考试，祝星辰学员旗开得胜！"
                    day1.visibility = View.GONE
                    day2.visibility = View.GONE
                    day3.visibility = View.GONE
                    daytv2.visibility = View.GONE
                }
            }

            // "-1" overrides the branch above with dashes. "-2" also shows dashes but hides the
            // whole countdown row.
            if (entity.ext.toString() == "-1") {
                daytv1.text = "考试倒计时"
                daytv2.text = "天"
                day1.text = "-"
                day2.text = "-"
                day3.text = "-"
                day3.visibility = View.VISIBLE
            } else if (entity.ext.toString() == "-2") {
                daytv1.text = "考试倒计时"
                daytv2.text = "天"
                day1.text = "-"
                day2.text = "-"
                day3.text = "-"
                day3.visibility = View.VISIBLE
                rootView!!.findViewById<LinearLayout>(R.id.qbank_home_exam_count_down_ll).visibility = View.GONE
            }
        } else {
            // Null shows dashes with the row visible, which getOffLineData relies on for its
            // placeholder.
            daytv1.text = "考试倒计时"
            daytv2.text = "天"
            day1.text = "-"
            day2.text = "-"
            day3.text = "-"
            day3.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the login row only while logged out, then loads the avatar as a circle with a default
     * image. The VIP badge appears only for a logged-in user with appType 1 and a non-null icon
     * URL, and the name shows the user name or the login label.
     */
    fun setUserInfo() {
        if (UserStatusHelper.isLogin()) {
            qbank_home_rl_login.visibility = View.GONE
        } else {
            qbank_home_rl_login.visibility = View.VISIBLE
        }
        Glide.with(this).load(ImageUrlHelper.getImageUrl(UserInfo.userHead))
                .placeholder(R.drawable.nqbank_user_img)
                .error(R.drawable.nqbank_user_img)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(handIv)

        val vipImg = ImageUrlHelper.getImageUrl(VipIconHelper.getVipIconUrl(activity))
        //显示VIP图标
        if (UserStatusHelper.isLogin() && AppInfo.appType == 1 && vipImg != null) {
            handVipIv.visibility = View.VISIBLE
            Glide.with(this).load(vipImg).into(handVipIv)
        } else {
            handVipIv.visibility = View.GONE
        }

        if (UserStatusHelper.isLogin()) {
            rootView?.findViewById<TextView>(R.id.qbank_home_name_tv)?.text = UserInfo.userName
        } else {
            rootView?.findViewById<TextView>(R.id.qbank_home_name_tv)?.text = "登录/注册"
        }

    }
}
