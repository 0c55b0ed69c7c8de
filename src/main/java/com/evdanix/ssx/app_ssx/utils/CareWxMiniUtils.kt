package com.evdanix.ssx.app_ssx.utils

import android.content.Context
import android.util.Log

import com.evdanix.ssx.lib_common.ssx.SsxGlobals
import com.evdanix.ssx.lib_common.utils.SsxAppUtils
import com.evdanix.ssx.robot_chat.BaseModel
import com.evdanix.ssx.robot_chat.RobotChatService

import appconfig.AppConfig

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import miniprogram.MiniProgramLauncher

/**
 * 配置微信小程序跳转参数， 统一管理
 */
object CareWxMiniUtils {
    /**
     * 跳入专注力微信小程序，值需要来自后台传值
     *
     * @param cxt
     */
    @JvmStatic
    fun jumpCareWxMini(cxt: Context, sceneC: Int = 1) {
        // The original id is fetched from the backend on every call, on the io thread, and the
        // jump runs on the main thread. A failed fetch means no jump; the error is logged. The
        // subscription is not kept, so it cannot be cancelled and holds cxt until the call ends.
        RobotChatService.makeCall().miniProgramOriginalId
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseModel: BaseModel<String> ->
                //原始id
                val ghId = baseModel.data
                // This overload leaves scene and position at their defaults, "my_index" and
                // "r_zkzxxzc_myregister".
                jumpFocusLPWxMini(ghId, cxt, sceneC)
            }) { e -> Log.e("care", "miniProgramOriginalId failed", e) }
            .isDisposed
    }

    /**
     * 跳入专注力微信小程序，值需要来自后台传值
     *
     * @param cxt
     * @param sceneC
     * @param position 模块编号
     */
    @JvmStatic
    fun jumpCareWxMini(
        cxt: Context,
        sceneC: Int = 1,
        scene: String,
        position: String
    ) {
        RobotChatService.makeCall().miniProgramOriginalId
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ baseModel: BaseModel<String> ->
                //原始id
                val ghId = baseModel.data
                // Same fetch as above, but the caller's scene and position go into the path.
                jumpFocusLPWxMini(ghId, cxt, sceneC, scene, position)
            }) { e -> Log.e("care", "miniProgramOriginalId failed", e) }
            .isDisposed
    }

    /**
     * 小程序入口
     *
     * @param ghId     跳转对应微信号原始ID
     * @param cxt
     * @param scene    展示位置 default= my_index 我的tab
     * @param position 模块编号 default= r_zkzxxzc_myregister
     */
    private fun jumpFocusLPWxMini(
        ghId: String,
        cxt: Context,
        sceneC: Int,
        scene: String = "my_index",
        position: String = "r_zkzxxzc_myregister"
    ) {
        // Any build type other than the exact string "release", including null, counts as dev and
        // selects mini program version 2.
        val isDev = AppConfig.getInstance().getBuildType() != "release"
        val sku = SsxAppUtils.getSku(cxt)
        val appType = AppConfig.getInstance().getAppType()
        //拉起小程序页面的可带参路径
        val path = "pages/generalization/index?mobile=${SsxGlobals.getMobile()}" +
                "&appType=${appType}" +
                "&sku=${sku}" +
                "&sceneC=${sceneC}" +
                "&scene=${scene}" +
                "&position=${position}" +
                "&action=5" +
                "&platform=1"
        //拉起小程序版本：测试环境为2，线上为0
        val miniProgramEnv = if (isDev) 2 else 0
        MiniProgramLauncher.launch(cxt, ghId, path, miniProgramEnv)
    }
}
