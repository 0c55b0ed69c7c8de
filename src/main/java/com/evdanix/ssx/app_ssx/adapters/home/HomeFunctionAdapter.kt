/*
 * Shows a grid of home-screen function shortcuts and dispatches each tap by the item's numeric
 * type. The adapter inflates one layout per cell and hands each holder its HomeFunctionItem along
 * with the shared FunCenterBean. The holder fills the icon, the title and an optional state tag,
 * then installs a click handler. Depending on the type, that handler records Umeng events, posts
 * EventBus jump events, starts activities or gates the action behind login. Only types 101 and 102
 * ever show the tag, and types with no click branch do nothing when tapped.
 */
package com.evdanix.ssx.app_ssx.adapters.home

import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.duiba.luntan.forumhome.ForumHomeActivity
import com.evdanix.luntan_export.LunTanAppMiddlewareUtils
import com.evdanix.qbank_transfer.QbankTransferHelper
import com.evdanix.ssx.app_ssx.R
import com.evdanix.ssx.app_ssx.ui.home.SSXRecruitActivity
import com.evdanix.ssx.app_ssx.utils.FocusOnLearningPlannerUtils
import com.evdanix.ssx.lib_common.ssx.SsxGlobals
import com.evdanix.ssx.lib_common.ssx.bean.FunCenterBean
import com.evdanix.ssx.lib_common.utils.SsxAppUtils
import com.umeng.analytics.MobclickAgent
import ge.HomeJumpEvent
import ge.LiveCourseEvent
import org.greenrobot.eventbus.EventBus
import wb.MockExamNavigator
import zd.HomeFunctionItem

/**
 * The same data bean goes to every cell; only the list entry differs per position.
 */
class HomeFunctionAdapter(
    private var list: List<HomeFunctionItem>,
    private var data: FunCenterBean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder returns nothing but HomeFunctionsHolder, so this check passes for
        // every holder built here.
        if (holder is HomeFunctionsHolder) {
            holder.update(list[position], data)
        }
    }

    /**
     * viewType is ignored because every cell shares one layout, inflated with attachToRoot false
     * so that RecyclerView can attach it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.ssx_home_functions_item, parent, false)
        return HomeFunctionsHolder(inflate)
    }

    class HomeFunctionsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.findViewById(R.id.ssx_iv_home_fun_icon)
        private val tvHomeFun: TextView = itemView.findViewById(R.id.ssx_tv_home_fun)
        private val tvState: TextView = itemView.findViewById(R.id.ssx_home_fun_tv_state)

        /**
         * data is nullable here, although the adapter always passes its non-null bean; each branch
         * below reads it with null checks.
         */
        fun update(bean: HomeFunctionItem, data: FunCenterBean?) {
            icon.setImageResource(bean.iconRes)
            tvHomeFun.text = bean.title
            when (bean.type) {
                101 -> {//课程中心
                    tvState.visibility = View.VISIBLE
                    // A fresh AnimatorSet is inflated and started on the tag on every bind of a
                    // type-101 cell.
                    val animatorSet = AnimatorInflater.loadAnimator(
                        itemView.context,
                        R.animator.ani_ssx_home_living_shaking_zoom
                    ) as AnimatorSet
                    animatorSet.setTarget(tvState)
                    animatorSet.start()
                    if (data != null) {
                        val liveCourseState = data.liveCourseEntrance?.states
                        // Only states == 1 picks the live style; a null entrance, a null states or
                        // any other value such as 0 falls through to the other style.
                        if (liveCourseState == 1) {//直播中，有tv更新
                            tvState.setBackgroundResource(R.drawable.ssx_ic_home_fun_tag_living)
                            tvState.text = "直播中"
                        } else {//课节热门，有tv更新
                            tvState.setBackgroundResource(R.drawable.ssx_ic_home_fun_tag)
                            tvState.text = "热门"
                        }
                    }
                }
                102 -> {//笔记中心
                    tvState.visibility = View.VISIBLE
                    tvState.setBackgroundResource(R.drawable.ssx_ic_home_fun_tag_living)
                    tvState.text = "书课包"
                }
                else -> {
                    // Holders are recycled, so the tag must be hidden explicitly; otherwise a tag
                    // left over from a 101 or 102 cell would still show.
                    tvState.visibility = View.GONE
                }
            }
            // The handler captures this bind's bean and data. Types without a branch here, for
            // example 108 or 110, have no effect when tapped.
            SsxGlobals.setClickListener(itemView) {
                when (bean.type) {
                    101 -> {
                        //通过友盟统计
                        MobclickAgent.onEvent(itemView.context, "sy_gkk_icon")
                        // LiveCourseEvent is posted only while the entrance is live. The jump
                        // event is always queued on the view 200 ms later, so it is posted after
                        // LiveCourseEvent.
                        if (data?.liveCourseEntrance?.states == 1) {
                            EventBus.getDefault().post(LiveCourseEvent())
                        }
                        itemView.postDelayed({
                            EventBus.getDefault().post(HomeJumpEvent(2, 0))
                        }, 200)
                    }
                    102 -> {
                        EventBus.getDefault().post(HomeJumpEvent(1, 0))
                    }
                    103 -> {
                        MobclickAgent.onEvent(itemView.context, "sy_zbk_icon")
                        // Uses the same first argument as type 101 but a second argument of 1
                        // instead of 0.
                        EventBus.getDefault().post(HomeJumpEvent(2, 1))

                        // The daily dialog needs both live entry allowed and a login; the jump
                        // event above has already been posted in every case.
                        if (SsxGlobals.isLiveEntryAllowed(itemView.context)) {
                            if (SsxGlobals.isLogin()) {
                                // The dialog shows only when it has not been shown today, and
                                // markShown runs before it is shown.
                                if (!SsxAppUtils.isTodayShown(itemView.context, SsxGlobals.currentSkuId().toString())) {
                                    SsxAppUtils.markShown(itemView.context, SsxGlobals.currentSkuId().toString())
                                    FocusOnLearningPlannerUtils.showDialog(itemView.context as FragmentActivity, "Pop_up5_pv", "Pop_up5_button")
                                }
                            }
                        }

                    }
                    104 -> {//题库
                        //通过友盟统计
                        MobclickAgent.onEvent(itemView.context, "sytiku")
                        MobclickAgent.onEvent(itemView.context, "sy_tk_icon")
                        QbankTransferHelper.toHomePage()
                    }
                    105 -> {//模考
                        MobclickAgent.onEvent(itemView.context, "sy_mnk_icon")
                        val mockConfig = data?.mockConfig
                        // With no mockConfig, the analytics event has fired but nothing else
                        // happens.
                        mockConfig ?: return@setClickListener
                        // With mock == 1 and a non-zero mockLimit, the limited exam starts without
                        // any login check.
                        if (mockConfig.mock == 1) {
                            if (mockConfig.mockLimit != 0) {
                                val service = MockExamNavigator.getInstance()
                                service.startMockExamLimited(
                                    itemView.context,
                                    0,
                                    SsxAppUtils.getUserKey(itemView.context)
                                )
                                return@setClickListener
                            }
                            // With mock == 1 and mockLimit == 0, a logged-out user only sees the
                            // register dialog.
                            if (!SsxGlobals.isLogin()) {
                                SsxGlobals.showRegisterDialog(
                                    itemView.context, SsxAppUtils.getUserKey(itemView.context), "home_page",
                                    "r_syzcwz_homeregister"
                                )
                                return@setClickListener
                            }
                        } else if (!SsxGlobals.isLogin()) {
                            SsxGlobals.showRegisterDialog(
                                itemView.context, SsxAppUtils.getUserKey(itemView.context), "home_page",
                                "r_syzcwz_homeregister"
                            )
                            return@setClickListener
                        }
                        // Reached only by a logged-in user, either with mock == 1 and mockLimit ==
                        // 0 or with mock not 1. For example, mock = 0 with a login starts the
                        // exam.
                        val service = MockExamNavigator.getInstance()
                        service.startMockExam(
                            itemView.context,
                            0,
                            SsxAppUtils.getUserKey(itemView.context)
                        )
                    }
                    106 -> {//论坛
                        //通过友盟统计
                        MobclickAgent.onEvent(itemView.context, "syluntan")
                        MobclickAgent.onEvent(itemView.context, "sy_dy_icon")

                        // Opens the forum home without any login check.
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                ForumHomeActivity::class.java
                            )
                        )
                    }
                    107 -> {//发帖，需登录
                        // The login gate runs before the analytics call, so sy_tw_icon is recorded
                        // only for logged-in users.
                        if (!SsxGlobals.isLogin()) {
                            SsxGlobals.showRegisterDialog(
                                itemView.context,
                                SsxAppUtils.getUserKey(itemView.context),
                                "home_page",
                                "r_syzcwz_homeregister"
                            )
                            return@setClickListener
                        }
                        MobclickAgent.onEvent(itemView.context, "sy_tw_icon")
                        LunTanAppMiddlewareUtils.startSendTopicActivity(itemView.context)
                    }
                    109 -> {
                        MobclickAgent.onEvent(itemView.context, "sy_jc_icon")
                        // This is the only branch that posts a jump event whose first argument is
                        // 3.
                        EventBus.getDefault().post(HomeJumpEvent(3, 0))
                    }
                    111 -> {//招聘
                        MobclickAgent.onEvent(itemView.context, "sy_qz_icon")
                        // Opens the recruit screen directly, with no login check.
                        itemView.context.startActivity(
                            Intent(
                                itemView.context,
                                SSXRecruitActivity::class.java
                            )
                        )
                    }
                }
            }
        }
    }
}
