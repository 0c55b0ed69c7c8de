/*
 * Holds the state for the list activity, issuing the reset and list requests through
 * QbankPSCListModel and mapping each response status onto loading, error and LiveData updates.
 * Status 2 shows the loading progress. Status 1 hides it and publishes the result, and status 0
 * hides it and reports the failure. A successful reset only posts true to
 * qbankResetSuccessLiveData, which the activity observes to reload its fragment.
 */
package com.evdanix.qbank.ui.list.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.list.QbankListEntity
import com.evdanix.qbank.net.NetObserver
import com.evdanix.qbank.net.NetResource
import com.evdanix.qbank.net.ResultCallback
import com.evdanix.qbank.ui.list.model.QbankPSCListModel

class QbankPSCListViewModel:QbankBaseViewModel() {
    var qbankPSCListModel: QbankPSCListModel = QbankPSCListModel()
    var qbankResetSuccessLiveData = MutableLiveData<Boolean>()
    var qbankListLiveData = MutableLiveData<ArrayList<QbankListEntity>>()

    /**
     * 重置做题记录
     */
    fun resetDoTitle(subId:Long,type:Int) {
        var jsonMap = HashMap<String,Any>()
        jsonMap["subId"] = subId
        jsonMap["type"] = type
        // NetObserver adapts the callback to the Rx observer that the model subscribes on io and
        // observes on the main thread.
        qbankPSCListModel.resetDoTitle(jsonMap,NetObserver(object :ResultCallback<String>{
            override fun onResponse(resource: NetResource<String>?) {
                when(resource?.status) {
                    1 -> {
                        hideLoadingProgress()
                        qbankResetSuccessLiveData.postValue(true)
                    }
                    2 -> {
                        showLoadingProgress()
                    }
                    0 -> {
                        hideLoadingProgress()
                        showToast("重置失败")
                    }

                }
            }

        }))
    }

    /** Loads the list of module code (2 chapters, 8 special practice, 21 testing points) of a subject. */
    fun getList(subId: Long, code: Int) {
        val map = HashMap<String, Any>()
        map["subId"] = subId
        map["type"] = code
        qbankPSCListModel.getList(map, object : ResultCallback<ArrayList<QbankListEntity>> {
            override fun onResponse(resource: NetResource<ArrayList<QbankListEntity>>?) {
                when (resource?.status) {
                    1 -> {
                        hideLoadingProgress()
                        // setValue must run on the main thread, unlike the postValue used after a
                        // reset. On failure this shows the net error view instead of a toast.
                        qbankListLiveData.value = resource.data
                    }
                    2 -> showLoadingProgress()
                    0 -> {
                        hideLoadingProgress()
                        showNetErrorView()
                    }
                }
            }
        })
    }
}
