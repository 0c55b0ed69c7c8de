package com.evdanix.qbank.ui.list

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.evdanix.qbank.R
import com.evdanix.qbank.api.AppInfo
import com.evdanix.qbank.api.UserInfo
import com.evdanix.qbank.base.QbankBaseFragment
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.bean.list.QbankListEntity
import com.evdanix.qbank.listener.QbankHomeNotDataListener
import com.evdanix.qbank.ui.list.viewmodel.QbankPSCListViewModel

/**
 * The list of one module (code 2 chapters, 8 special practice, 21 testing points) of the current
 * subject, from the app server: each row its name and how many of its questions were done.
 * Arguments: "showTitle" (default true), "flistener" (a QbankHomeNotDataListener told when the list
 * is empty) and "model_vip_state" (a VIP-only module, whose list only a VIP gets).
 */
abstract class QbankPSCListFragment(private val code: Int, private val title: String) : QbankBaseFragment() {
    lateinit var qbankPSCListViewModel: QbankPSCListViewModel
    lateinit var listLl: LinearLayout

    override fun getLayoutId() = R.layout.nqbank_fragment_psc_list

    override fun initBeforeView(savedInstanceState: Bundle?) {
    }

    override fun initView(view: View?) {
        view!!.findViewById<TextView>(R.id.qbank_psc_list_title_tv).apply {
            text = title
            visibility = if (arguments?.getBoolean("showTitle", true) == false) View.GONE else View.VISIBLE
        }
        listLl = view.findViewById(R.id.qbank_psc_list_ll)
    }

    override fun initViewModel(): QbankBaseViewModel? {
        qbankPSCListViewModel = ViewModelProviders.of(this).get(QbankPSCListViewModel::class.java)
        qbankPSCListViewModel.qbankListLiveData.observe(viewLifecycleOwner, Observer { showList(it) })
        return qbankPSCListViewModel
    }

    override fun initListener() {
    }

    override fun initAfterView() {
        onRetry()
    }

    override fun onRetry() {
        if (arguments?.getBoolean("model_vip_state") == true && !UserInfo.userVip) {
            listLl.removeAllViews()
            listLl.addView(qbankRow(requireContext(), "本项目只有VIP成员可以学习哈!"))
            return
        }
        qbankPSCListViewModel.getList(AppInfo.subjectId, code)
    }

    private fun showList(list: List<QbankListEntity>?) {
        listLl.removeAllViews()
        list?.forEach { listLl.addView(qbankRow(requireContext(), "${it.name}  ${it.doneCount}/${it.totalCount}")) }
        if (list.isNullOrEmpty()) {
            arguments?.getParcelable<QbankHomeNotDataListener>("flistener")?.noData()
        }
    }
}

/** A row of the question bank's lists; its text turns red while it is selected. */
fun qbankRow(context: Context, text: String) = TextView(context).apply {
    this.text = text
    val padding = (16 * resources.displayMetrics.density).toInt()
    setPadding(padding, padding, padding, padding)
    setTextColor(ContextCompat.getColorStateList(context, R.color.nqbank_row_text))
}
