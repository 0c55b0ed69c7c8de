package com.evdanix.qbank.view

import android.content.Context
import android.content.DialogInterface

/** Tells that the server is busy; its refresh button tells the listener and closes it. */
class QbankServerBusyDialog(context: Context) : QbankCommonDialog(context) {
    init {
        setContent("服务器繁忙，请稍后刷新").setBottomText("刷新")
    }

    fun setRefreshListener(listener: OnClickListener) = apply {
        onClickListener(object : QbankDialogOnlyClickListener() {
            override fun onClick() = listener.onClick(this@QbankServerBusyDialog)
        })
    }

    interface OnClickListener {
        fun onClick(dialog: DialogInterface)
    }
}
