package com.evdanix.qbank.ui.home.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** Shown in place of the home page's module when there is none. */
class QbankNotDataFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply {
                text = "暂无数据"
                gravity = Gravity.CENTER
                minHeight = 400
            }
}
