/*
 * Opens the wallet mini program for the signed-in user. Its page path carries the user's mobile
 * and sku, and the launch type depends on the build type.
 */
package com.evdanix.ssx.app_ssx.utils

import android.content.Context

import com.evdanix.ssx.lib_common.ssx.SsxGlobals
import com.evdanix.ssx.lib_common.utils.SsxAppUtils

import appconfig.AppConfig

import miniprogram.MiniProgramLauncher

import remoteconfig.RemoteConfigManager

object WalletMiniUtils {

    /**
     * 跳入钱包小程序：原始id来自远程配置 "wallet_gh_id"
     */
    @JvmStatic
    fun jumpWalletMini(cxt: Context) {
        val ghId = RemoteConfigManager.getInstance().getConfig(cxt, "wallet_gh_id")
        // Mobile and sku go into the query as they are, without URL encoding.
        val path = "pages/wallet/index?mobile=${SsxGlobals.getMobile()}&sku=${SsxAppUtils.getSku(cxt)}"
        //拉起小程序版本：线上环境为0，其它环境为2
        val type = if (AppConfig.getInstance().getBuildType() == "release") 0 else 2
        MiniProgramLauncher.launch(cxt, ghId, path, type)
    }
}
