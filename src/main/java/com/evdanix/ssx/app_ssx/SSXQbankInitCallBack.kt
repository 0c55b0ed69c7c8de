package com.evdanix.ssx.app_ssx

import com.evdanix.qbank.api.AppInfo
import com.evdanix.qbank.api.UserInfo
import com.evdanix.qbank.net.NetCallback
import com.evdanix.qbank.net.Resource
import com.evdanix.qbank.net.RetrofitUtil
import com.evdanix.qbank.net.request
import com.evdanix.qbank_transfer.QbankServeListener
import com.evdanix.qbank_transfer.init.QbankInitCallBack
import remoteconfig.RemoteConfigManager
import session.UserSession

/** The app's side of the question bank, installed at its start. */
class SSXQbankInitCallBack : QbankInitCallBack {
    /** Asks the app server whether the user is a VIP member of the sku. */
    override fun refreshVipState(listener: QbankServeListener<Boolean>) {
        RetrofitUtil.getService().getVipState(hashMapOf("userId" to UserSession.getUserId(), "skuId" to AppInfo.skuCode))
                .request(object : NetCallback<Boolean> {
                    override fun onResponse(resource: Resource<Boolean>?) {
                        if (resource?.status == 1) {
                            UserInfo.userVip = resource.data == true
                            listener.onSuccess(true)
                        } else if (resource?.status == 0) {
                            listener.onError()
                        }
                    }
                })
    }

    /** The remote setting "xnType" "3" (the robot consult, as the My tab reads it). */
    override fun isShowRobot() = "3" == RemoteConfigManager.getInstance().getConfig(null, "xnType")

    override fun isShowGHS() = "true" == RemoteConfigManager.getInstance().getConfig(null, "isShowGHS")

    override fun getBannerPosition() = "qbank"
}
