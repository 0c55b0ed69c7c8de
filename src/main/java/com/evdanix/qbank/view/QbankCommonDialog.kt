package com.evdanix.qbank.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.evdanix.qbank.R

/**
 * The question bank's message dialog: an optional title and close button, the content, and at the
 * bottom one button (type 0 text, 1 image and text) or two (type 2, left and right). A button tells
 * the listener, then the dialog closes.
 */
open class QbankCommonDialog(context: Context) : Dialog(context) {
    private var listener: QbankDialogClickListener? = null
    private var bottomType = 0

    init {
        setContentView(R.layout.nqbank_dialog_common)
        findViewById<View>(R.id.qbank_dialog_close_iv).setOnClickListener { dismiss() }
        findViewById<View>(R.id.qbank_dialog_left_tv).setOnClickListener {
            listener?.onLeftClick(it, bottomType)
            dismiss()
        }
        val right = View.OnClickListener {
            listener?.onRightClick(it, bottomType)
            dismiss()
        }
        findViewById<View>(R.id.qbank_dialog_right_tv).setOnClickListener(right)
        findViewById<View>(R.id.qbank_dialog_bottom_ll).setOnClickListener(right)
    }

    fun setContent(content: String) = apply { findViewById<TextView>(R.id.qbank_dialog_content_tv).text = content }

    fun setTitle(title: String) = apply {
        findViewById<TextView>(R.id.qbank_dialog_title_tv).apply {
            text = title
            visibility = View.VISIBLE
        }
    }

    fun setBottomType(type: Int) = apply {
        bottomType = type
        findViewById<View>(R.id.qbank_dialog_bottom_ll).visibility = if (type == 2) View.GONE else View.VISIBLE
        findViewById<View>(R.id.qbank_dialog_bottom_iv).visibility = if (type == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.qbank_dialog_two_ll).visibility = if (type == 2) View.VISIBLE else View.GONE
    }

    fun setBottomText(text: String) = apply { findViewById<TextView>(R.id.qbank_dialog_bottom_tv).text = text }

    fun setBottomImg(@DrawableRes img: Int) = apply { findViewById<ImageView>(R.id.qbank_dialog_bottom_iv).setImageResource(img) }

    fun setLeftText(text: String) = apply { findViewById<TextView>(R.id.qbank_dialog_left_tv).text = text }

    fun setRightText(text: String) = apply { findViewById<TextView>(R.id.qbank_dialog_right_tv).text = text }

    fun showClose(show: Boolean) = apply {
        findViewById<View>(R.id.qbank_dialog_close_iv).visibility = if (show) View.VISIBLE else View.GONE
    }

    fun onCancelable(cancelable: Boolean) = apply { setCancelable(cancelable) }

    fun onClickListener(listener: QbankDialogClickListener) = apply { this.listener = listener }

    /** Told of a tap on the left button, or on the right or single one, with the bottom type. */
    interface QbankDialogClickListener {
        fun onLeftClick(view: View, type: Int)
        fun onRightClick(view: View, type: Int)
    }

    /** For dialogs where every button means the same. */
    abstract class QbankDialogOnlyClickListener : QbankDialogClickListener {
        abstract fun onClick()

        override fun onLeftClick(view: View, type: Int) = onClick()

        override fun onRightClick(view: View, type: Int) = onClick()
    }
}
