/*
 * Sends the city-list and paper-page requests through the shared Retrofit service with the
 * caller's parameter map; request passes each result to the given callback.
 */
package com.evdanix.qbank.ui.list.model

import com.evdanix.qbank.bean.list.PapersEntity
import com.evdanix.qbank.net.ResultCallback
import com.evdanix.qbank.net.RetrofitUtil
import com.evdanix.qbank.net.request

class QbankHistoryAndBetModel {
    fun getPapersCities(map: HashMap<String, Any>, callback: ResultCallback<PapersEntity>) {
        RetrofitUtil.getService().getPapersCities(map).request(callback)
    }

    fun getPapersList(map: HashMap<String, Any>, callback: ResultCallback<PapersEntity>) {
        RetrofitUtil.getService().getPapersList(map).request(callback)
    }
}
