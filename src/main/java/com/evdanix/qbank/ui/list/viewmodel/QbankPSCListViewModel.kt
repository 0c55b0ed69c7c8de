package com.evdanix.qbank.ui.list.viewmodel

import androidx.lifecycle.MutableLiveData
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.net.NetResource
import com.evdanix.qbank.net.ResultCallback
import com.evdanix.qbank.ui.list.model.QbankPSCListModel

class QbankPSCListViewModel:QbankBaseViewModel() {
    var qbankPSCListModel: QbankPSCListModel = QbankPSCListModel()
    /**
     * The value stays true after the first success, so an observer attached later receives it at
     * once.
     */
    var qbankResetSuccessLiveData = MutableLiveData<Boolean>()

    /**
     * 重置做题记录
     */
    fun resetDoTitle(subId:Long,type:Int) {
        var jsonMap = HashMap<String,Any>()
        jsonMap["subId"] = subId
        jsonMap["type"] = type
        qbankPSCListModel.resetDoTitle(jsonMap,object :ResultCallback<String>{
            override fun onResponse(resource: NetResource<String>?) {
                // Status 2 shows the progress, while 1 and 0 hide it. Only 1 posts true, which
                // makes the activity reload its list fragment; 0 shows a failure toast.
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

        })
    }
}
