/*
 * Issues the two network calls for the list screen through RetrofitUtil's service. resetDoTitle
 * runs the request on the io scheduler, delivers results on the Android main thread and subscribes
 * the caller's observer. getList hands the call and callback to the request extension.
 */
package com.evdanix.qbank.ui.list.model

import com.evdanix.qbank.bean.BaseModle
import com.evdanix.qbank.bean.list.QbankListEntity
import com.evdanix.qbank.net.ResultCallback
import com.evdanix.qbank.net.RetrofitUtil
import com.evdanix.qbank.net.request
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class QbankPSCListModel {
    fun resetDoTitle(jsonMap: HashMap<String, Any>, observer: Observer<BaseModle<String>>){
        var retrofit = RetrofitUtil.getService()
        retrofit.resetDoTitle(jsonMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
    }

    fun getList(map: HashMap<String, Any>, callback: ResultCallback<ArrayList<QbankListEntity>>) {
        RetrofitUtil.getService().getList(map).request(callback)
    }
}
