package com.evdanix.qbank.api

import appconfig.AppConfig
import user.UserStatusHelper

/** The app facts the question bank reads; the sku and app type come from AppConfig. */
object AppInfo {
    val skuCode: Long
        get() = AppConfig.getInstance().skuId

    val appType: Int
        get() = AppConfig.getInstance().appType

    /** The subject the user studies; 0 until one is chosen. */
    var subjectId: Long = 0

    var subjectName: String = ""

    /** Whether the sku offers consult. */
    val skuZxStatus: Boolean
        get() = !UserStatusHelper.isConsultHidden(skuCode)
}
