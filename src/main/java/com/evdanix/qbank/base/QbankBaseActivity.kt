package com.evdanix.qbank.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbank.R
import com.evdanix.qbank.view.QbankCommonDialog

/**
 * The question bank's screens. onCreate runs initBeforeView, sets getLayoutId() and hands its root
 * to initView, then initViewModel (whose loading, net-error and toast signals the screen shows),
 * initListener and initAfterView.
 */
abstract class QbankBaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    var qbankCommonDialog: QbankCommonDialog? = null

    abstract fun getLayoutId(): Int

    /** Shown in place of the screen on a net error; its view nqbank_retry opens the screen again. */
    abstract fun getEmptyDataLayout(): Int

    abstract fun initBeforeView(savedInstanceState: Bundle?)

    abstract fun initView(view: View?)

    abstract fun initViewModel(): QbankBaseViewModel?

    abstract fun initListener()

    abstract fun initAfterView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        initBeforeView(savedInstanceState)
        setContentView(getLayoutId())
        initView(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
        initViewModel()?.observe(this, this) {
            setContentView(getEmptyDataLayout())
            findViewById<View>(R.id.nqbank_retry).setOnClickListener { recreate() }
        }
        initListener()
        initAfterView()
    }
}
