package com.evdanix.qbank.ui.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.evdanix.qbank.R
import com.evdanix.qbank.listener.QbankNetWorkRetryListener

/** The net-error view in place of the home page's module; a tap asks the listener to try again. */
class QbankNetWorkErrorFragment : Fragment() {
    fun getInstance() = this

    fun setNetWorkListener(listener: QbankNetWorkRetryListener): Fragment = apply {
        arguments = Bundle().apply { putParcelable("listener", listener) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.nqbank_fragment_not_title, container, false).apply {
                setOnClickListener { arguments?.getParcelable<QbankNetWorkRetryListener>("listener")?.onRetry() }
            }
}
