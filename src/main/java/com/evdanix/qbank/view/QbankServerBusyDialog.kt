package com.evdanix.qbank.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.evdanix.qbank.R

/** Tells that the server is busy; its refresh button closes it and tells the listener. */
class QbankServerBusyDialog(context: Context) : Dialog(context) {
    private var listener: OnClickListener? = null

    init {
        setContentView(R.layout.nqbank_dialog_common)
        findViewById<TextView>(R.id.qbank_dialog_content_tv).text = "服务器繁忙，请稍后刷新"
        findViewById<TextView>(R.id.qbank_dialog_bottom_tv).text = "刷新"
        findViewById<View>(R.id.qbank_dialog_bottom_ll).setOnClickListener {
            dismiss()
            listener?.onClick(this)
        }
    }

    fun setRefreshListener(listener: OnClickListener) = apply { this.listener = listener }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
