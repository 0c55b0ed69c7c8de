/*
 * Shows the exam's cities in a dialog whose only content is a RecyclerView, reusing the subject
 * list's adapter with the city entries. A tap's index goes through unchanged to this dialog's own
 * ClickListener.
 */
package com.evdanix.qbank.ui.home.dialog

import android.app.Dialog
import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.qbank.adpater.home.QbankSubjectListAdapter
import com.evdanix.qbank.bean.home.HomeExamInfosEntity
import com.evdanix.qbank.ui.home.popup.QbankSubjectListPopup

/** The exam's cities; a pick tells the listener and closes the dialog. */
class CityListDialog(context: Context, list: ArrayList<HomeExamInfosEntity>, listener: ClickListener) : Dialog(context) {
    init {
        val cities = RecyclerView(context)
        cities.layoutManager = LinearLayoutManager(context)
        cities.adapter = QbankSubjectListAdapter(object : QbankSubjectListPopup.ClickListener {
            override fun onClick(index: Int) {
                // The listener runs before dismiss, so it sees the tap while the dialog is still
                // showing.
                listener.onClick(index)
                dismiss()
            }
        }, list)
        setContentView(cities)
    }

    interface ClickListener {
        fun onClick(index: Int)
    }
}
