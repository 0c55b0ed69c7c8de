/*
 * Drops the subjects down under an anchor in a focusable PopupWindow, full width and as tall as
 * its rows. The RecyclerView is the popup's content view. Its shared subject adapter is given the
 * click listener, the selected index and this popup. Closing for any reason tells the dismiss
 * listener.
 */
package com.evdanix.qbank.ui.home.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdanix.qbank.adpater.home.QbankSubjectListAdapter
import com.evdanix.qbank.bean.home.HomeSubjectEntity

/** The subjects to switch to, dropped down under the title; a pick tells the listener and closes it. */
class QbankSubjectListPopup(context: Context, list: ArrayList<HomeSubjectEntity>, selIndex: Int, listener: ClickListener,
                            dismissListener: PopDismissListener) : PopupWindow(RecyclerView(context), ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, true) {
    init {
        (contentView as RecyclerView).layoutManager = LinearLayoutManager(context)
        (contentView as RecyclerView).adapter = QbankSubjectListAdapter(listener, list, selIndex, this)
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        setOnDismissListener { dismissListener.onDismiss() }
    }

    /**
     * showAsDropDown places the list just below the anchor, aligned to its left edge.
     */
    fun showPopupWindow(anchor: View) = showAsDropDown(anchor)

    interface ClickListener {
        fun onClick(index: Int)
    }

    interface PopDismissListener {
        fun onDismiss()
    }
}
