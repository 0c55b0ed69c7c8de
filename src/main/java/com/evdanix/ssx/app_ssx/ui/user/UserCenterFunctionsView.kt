/*
 * A vertical panel of user-center entries: it inflates its layout and sends taps on eleven entries
 * to other screens, web pages or the app store. Each of the four constructors ends in initView,
 * which registers this view as the click listener for every entry. onClick first logs one or two
 * MobclickAgent events per entry; most entries then require SsxGlobals.isLogin and, if not logged
 * in, show a toast and stop. The coupon and resume entries hand their routing to
 * jumpToBookCouponList and jumpToResume.
 */
package com.evdanix.ssx.app_ssx.ui.user

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.evdanix.posters.ui.PosterNoticeListActivity
import com.evdanix.recruit.ui.resume.view.ResumeActivity
import com.evdanix.recruit.ui.resume.view.TipResumeActivity
import com.evdanix.ssx.app_ssx.R
import com.evdanix.ssx.app_ssx.ui.home.SSXRecruitActivity
import com.evdanix.ssx.app_ssx.utils.WalletMiniUtils
import com.evdanix.ssx.lib_common.ssx.FeedbackHelper
import com.evdanix.ssx.lib_common.ssx.SsxGlobals
import com.evdanix.ssx.lib_common.utils.SsxAppUtils
import com.evdanix.tool_core.helper.ToastHelper
import com.evdanix.tool_core.helper.ToolCoreHelper
import com.umeng.analytics.MobclickAgent

import appconfig.AppConfig

import remoteconfig.RemoteConfigManager

import pay.clientZfb.paypost.creater.PayCreater
import pay.freelogin.CommonUtils
import pay.freelogin.WapJumpUtils
import pay.freelogin.WapLoginFree
import pay.webview.PayWebActivity

class UserCenterFunctionsView : LinearLayout, View.OnClickListener {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    /**
     * All four constructors run this.
     */
    private fun initView(context: Context) {
        // Orientation is set before inflating, so the views that inflate attaches to this layout
        // stack vertically.
        orientation = LinearLayout.VERTICAL

        // Passing this as the root attaches the inflated views here, which is what lets the
        // findViewById calls below find them.
        inflate(context, R.layout.ssx_layout_user_center_functions, this)

        // Every entry uses this view as its listener, so onClick tells them apart only by view id.
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_order), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_coupons), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.llv_wallet), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_resume), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_job_wanted), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_collect), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_news), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_invitation), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_feedback), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_comment), this)
        SsxGlobals.setClickListener(findViewById<View>(R.id.ll_agreement), this)
    }

    /**
     * 跳转到用户优惠券列表
     */
    private fun jumpToBookCouponList(context: Context) {
        // The book-pay flag on the shared PayCreater is set before the URL is built, and it stays
        // set even when the jump is refused below for lacking a device id.
        PayCreater.getInstance().setBookPay(true)

        val wapLoginFree = WapLoginFree().apply {
            setAppType(PayCreater.getInstance().appType)
        }

        // The wap URL comes from the page code "67", the app type set just above and the user info
        // held by the PayCreater callback; the same code is passed again as urlType.
        val wapUrl = WapJumpUtils.getWapUrl(
            "67",
            wapLoginFree,
            PayCreater.getInstance().callBack.wapUserInfo
        )

        val pay = Intent(context, PayWebActivity::class.java)
        // NEW_TASK lets startActivity succeed even when context is not an Activity.
        pay.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        pay.putExtra("url", wapUrl)
        pay.putExtra("urlType", "67")
        pay.putExtra("scene", "")

        // The page opens only when the callback's device id passes CommonUtils.checkString;
        // otherwise a toast asks the user to allow reading device information.
        if (CommonUtils.checkString(PayCreater.getInstance().callBack.wapUserInfo.deviceId)) {
            context.startActivity(pay)
        } else {
            ToastHelper.show("请打开读取手机设备信息权限")
        }
    }

    //简历处逻辑
    private fun jumpToResume() {
        // When the stored resume state fails checkString, TipResumeActivity opens if
        // checkPermission passes for code 100003858, else ResumeActivity.
        val resumeState = ToolCoreHelper.getResumeState(context, null)
        if (!CommonUtils.checkString(resumeState)) {
            if (ToolCoreHelper.checkPermission(context, 100003858)) {
                context.startActivity(Intent(context, TipResumeActivity::class.java))
            } else {
                context.startActivity(Intent(context, ResumeActivity::class.java))
            }
        } else {
            // With a usable state, only "0" together with a passing check leads to
            // TipResumeActivity; for example "1" opens ResumeActivity whatever the check returns.
            if (resumeState == "0" && ToolCoreHelper.checkPermission(context, 100003858)) {
                context.startActivity(Intent(context, TipResumeActivity::class.java))
            } else {
                context.startActivity(Intent(context, ResumeActivity::class.java))
            }
        }
    }

    /**
     * The analytics events are logged before the login check, so taps are counted even when the
     * check then stops the action with a toast.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_order -> {
                //订单
                MobclickAgent.onEvent(context, "ucdingdan")
                MobclickAgent.onEvent(context, "wd_dd_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                // Only a remote value of "3" selects the isXn order list; any other value gives
                // false.
                val xnType = RemoteConfigManager.getInstance().getConfig(context, "xnType")
                val isXn = xnType == "3"
                // The order list is opened for the user id held by AppConfig.
                WapJumpUtils.jumpToBookOrderListSSX(context, isXn, AppConfig.getInstance().userId)
            }
            R.id.ll_coupons -> {
                //优惠券
                MobclickAgent.onEvent(context, "ucyouhui")
                MobclickAgent.onEvent(context, "wd_yhq_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                jumpToBookCouponList(context)

            }
            R.id.llv_wallet -> {
                //钱包
                MobclickAgent.onEvent(context, "wd_qb_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                // The wallet jump is handled entirely by WalletMiniUtils after the login check.
                WalletMiniUtils.jumpWalletMini(context)
            }
            R.id.ll_resume -> {
                //简历
                MobclickAgent.onEvent(context, "wd_jl_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                jumpToResume()
            }
            R.id.ll_job_wanted -> {
                //求职
                MobclickAgent.onEvent(context, "wd_qz_list")
                // Job listings open without any login check.
                context.startActivity(Intent(context, SSXRecruitActivity::class.java))
            }
            R.id.ll_collect -> {
                //收藏
                MobclickAgent.onEvent(context, "wd_sc_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
            }
            R.id.ll_news -> {
                //消息
                MobclickAgent.onEvent(context, "we_xx_list")
                // The notice list is started first, and then notices are marked read through
                // SsxAppUtils.setNoticeRead.
                context.startActivity(Intent(context, PosterNoticeListActivity::class.java))
                SsxAppUtils.setNoticeRead(context, true)
            }
            R.id.ll_invitation -> {
                //邀请
                MobclickAgent.onEvent(context, "uctizi")
                MobclickAgent.onEvent(context, "wd_dy_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                // ARouter navigation is given no context here; the path string must match the
                // target's registered route.
                ARouter.getInstance().build("/ssx/user/MyInvitationActivity").navigation()
            }
            R.id.ll_feedback -> {
                //意见反馈
                MobclickAgent.onEvent(context, "ucyijian")
                MobclickAgent.onEvent(context, "wd_yjfk_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                // The feedback screen is shown with false as its second argument.
                FeedbackHelper.getInstance().showFeedback(context, false)
            }
            R.id.ll_comment -> {
                //好评
                MobclickAgent.onEvent(context, "uchaoping")
                MobclickAgent.onEvent(context, "wd_sghp_list")
                if (!SsxGlobals.isLogin()) {
                    ToastHelper.show("请登录后查看")
                    return
                }
                try {
                    val uri = Uri.parse("market://details?id=" + context.packageName)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            R.id.ll_agreement -> {
                //协议声明
                MobclickAgent.onEvent(context, "wd_xysm_list")
                // The agreement opens without a login check.
                SsxGlobals.openAgreement()
            }
        }

    }
}
