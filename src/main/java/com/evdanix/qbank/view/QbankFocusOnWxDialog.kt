package com.evdanix.qbank.view

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Asks the user to follow the WeChat account. */
class QbankFocusOnWxDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
            QbankCommonDialog(requireContext()).setContent("关注微信公众号，考试资讯早知道").setBottomText("我知道了")
}
