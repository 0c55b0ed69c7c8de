/*
 * Each method sends one home-page request of QbankService, with the caller's map as its JSON body.
 * request() then reports to the callback on the main thread: loading on subscribe, then success or
 * failure. The model holds no state, so its requests don't depend on each other and may run at the
 * same time.
 */
package com.evdanix.qbank.ui.home.model

import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.bean.home.HomeModelInfoEntity
import com.evdanix.qbank.bean.home.HomePointsUpdateEntity
import com.evdanix.qbank.bean.home.HomeSubjectEntity
import com.evdanix.qbank.bean.home.HomeUserInfoEntity
import com.evdanix.qbank.net.NetCallback
import com.evdanix.qbank.net.RetrofitUtil
import com.evdanix.qbank.net.request

/** The question-bank home page's requests. */
class QbankHomeModel {
    fun getModelPointData(map: HashMap<String, Any>, cb: NetCallback<Boolean>) {
        RetrofitUtil.getService().getModelPointData(map).request(cb)
    }

    fun getExamInfos(map: HashMap<String, Any>, cb: NetCallback<ArrayList<HomeExamInfosEntity>>) {
        RetrofitUtil.getService().getExamInfos(map).request(cb)
    }

    fun getModelInfos(map: HashMap<String, Any>, cb: NetCallback<ArrayList<HomeModelInfoEntity>>) {
        RetrofitUtil.getService().getModelInfos(map).request(cb)
    }

    fun getPointsUpdate(map: HashMap<String, Any>, cb: NetCallback<HomePointsUpdateEntity>) {
        RetrofitUtil.getService().getPointsUpdate(map).request(cb)
    }

    /**
     * The map needs skuId; the returned subjects are the ones the subject popup lists.
     */
    fun getSubjectList(map: HashMap<String, Any>, cb: NetCallback<ArrayList<HomeSubjectEntity>>) {
        RetrofitUtil.getService().getSubjectList(map).request(cb)
    }

    /**
     * A reply whose code isn't 200, such as 552 (busy) or 550 (maintenance), reaches the callback
     * as status 0 with that code and with the body's data, which holds the maintenance window.
     */
    fun getUserInfo(map: HashMap<String, Any>, cb: NetCallback<HomeUserInfoEntity>) {
        RetrofitUtil.getService().getUserInfo(map).request(cb)
    }
}
