package com.evdanix.qbank.utils

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.evdanix.qbank.view.QbankCommonDialog

object IntegralDialogHelper {
    /** Tells a non-VIP user that the module is for VIP members, which the app's points shop exchanges points for. */
    fun showIntegralVipDialog(context: Context?, fm: FragmentManager) {
        QbankCommonDialog(context!!).setContent("本项目只有VIP成员可以学习哈!\n可在积分商城用积分兑换VIP").setBottomText("我知道了").show()
    }
}
