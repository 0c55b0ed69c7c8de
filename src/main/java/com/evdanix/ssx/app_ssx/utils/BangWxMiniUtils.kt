/*
 * Launches a WeChat mini program through MiniProgramLauncher, passing the app type, the SKU from
 * SsxAppUtils and the caller's scene in the page path. A "release" build type selects launch type
 * 0, and any other build type selects 2.
 */
package com.evdanix.ssx.app_ssx.utils

import android.content.Context
import android.util.Log

import com.evdanix.ssx.lib_common.utils.SsxAppUtils

import appconfig.AppConfig

import apptype.AppTypeConstants

import miniprogram.MiniProgramLauncher

object BangWxMiniUtils {

    /**
     * 跳入帮学小程序
     */
    @JvmStatic
    fun jumpBangWxMini(cxt: Context, scene: Int) {
        //拉起小程序页面的可带参路径
        val path = "pages/index/index?apptype=${AppTypeConstants.APP_TYPE}&sku=${SsxAppUtils.getSku(cxt)}&scene=$scene"
        //拉起小程序版本
        val type: Int
        type = if (AppConfig.getInstance().getBuildType() == "release") { //线上环境为0，其它环境为2
            0
        } else {
            2
        }
        val ghId = "YOUR_WX_MINI_GH_ID"
        Log.e("bang", "type:$type,ghId:$ghId,path:$path")
        MiniProgramLauncher.launch(cxt, ghId, path, type)
    }
}
