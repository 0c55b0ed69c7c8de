package com.evdanix.qbank.net

import com.evdanix.ssx.lib_common.http.ApiClient

object RetrofitUtil {
    /** The question bank's API on the app server that the setting AppConfig.getServerUrl() names. */
    fun getService(): QbankService = ApiClient.create(QbankService::class.java)
}
