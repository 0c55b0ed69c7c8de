/*
 * Hosts one of three question-list fragments, chosen by the "code" intent extra, and offers a
 * reset action for two of them. initView reads the code and calls setPSCFragment, which swaps the
 * fragment into the frame and sets the title. For codes 8 and 10 it also shows the reset icon and
 * records resetType. Tapping the icon opens a confirmation dialog whose DeleteConfirmListener
 * calls the view model's resetDoTitle with resetType. A successful reset arrives through
 * qbankResetSuccessLiveData, which initViewModel wires to reload the current fragment via onRetry.
 */
package com.evdanix.qbank.ui.list

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.blankj.utilcode.util.DeviceUtils
import com.evdanix.qbank.R
import com.evdanix.qbank.base.QbankBaseActivity
import com.evdanix.qbank.base.QbankBaseFragment
import com.evdanix.qbank.base.QbankBaseViewModel
import com.evdanix.qbank.ui.chapter.QbankTestChapterFragment
import com.evdanix.qbank.ui.list.viewmodel.QbankPSCListViewModel
import com.evdanix.qbank.ui.points.QbankTestingPointsFragmentNew
import com.evdanix.qbank.ui.special.fragment.QbankSpecialListFragment
import com.evdanix.qbank.view.QbankCommonDialog
import com.evdanix.qbank.view.QbankCommonDialog.QbankDialogClickListener
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

class QbankPSCListActivity:QbankBaseActivity() {
    /**
     * Module code from the "code" extra. If the extra is missing it stays 0, which matches no
     * branch in setPSCFragment, so no fragment is shown.
     */
    var showType = 0
    /**
     * Set to 8 or 21 only when the reset icon is made visible. While it stays 0, confirming the
     * dialog sends no request.
     */
    var resetType = 0
    lateinit var qbank_list_title_iv_reset: ImageView
    /**
     * Assigned only for codes 8 and 10. The fragment built for code 2 is never stored here.
     */
    lateinit var qbankListFragment:QbankBaseFragment
    lateinit var qbankPSCListViewModel: QbankPSCListViewModel
    override fun initViewModel(): QbankBaseViewModel? {
        qbankPSCListViewModel = ViewModelProviders.of(this).get(QbankPSCListViewModel::class.java)
        // A confirmed reset posts true here, and onRetry makes the current list fragment reload
        // its data.
        qbankPSCListViewModel.qbankResetSuccessLiveData.observe(this, Observer {
            qbankListFragment.onRetry()
        })
        return  qbankPSCListViewModel
    }

    override fun getEmptyDataLayout(): Int {
        return R.layout.nqbank_fragment_not_title
    }

    override fun getLayoutId(): Int {
        return R.layout.nqbank_activity_special_list
    }

    override fun initAfterView() {
    }

    override fun initBeforeView(savedInstanceState: Bundle?) {
    }

    override fun initListener() {
        // throttleFirst passes the first click and drops any others within the next 1000 ms, so a
        // quick double tap opens a single dialog.
        RxView.clicks(qbank_list_title_iv_reset).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe{
            QbankCommonDialog(mContext)
                    .setContent("本操作不可恢复，您确定删除\n本模块做题记录？")
                    .setBottomType(2)
                    .setLeftText("取消")
                    .onCancelable(true)
                    .setRightText("确定")
                    .onClickListener(DeleteConfirmListener(this))
                    .show()
        }
    }

    override fun initView(view: View?) {
        // view must be non-null. The reset icon reference has to be set before setPSCFragment
        // changes its visibility.
        qbank_list_title_iv_reset = view!!.findViewById(R.id.qbank_list_title_iv_reset)
        showType = intent.getIntExtra("code",0)
        findViewById<ImageView>(R.id.qbank_list_back_iv).setOnClickListener { finish() }

        setPSCFragment()
        // From Android M up, the scroll view stretches its child to fill the viewport height.
        if (DeviceUtils.getSDKVersionCode() >= Build.VERSION_CODES.M) {
            val nqbank_psc_sv = findViewById<ScrollView>(R.id.nqbank_psc_sv)
            nqbank_psc_sv.setFillViewport(true)
        }
    }
    @SuppressLint("SetTextI18n")
    fun setPSCFragment(){
        // The bundle passes showTitle=false to every fragment built below, and the activity sets
        // the title text itself.
        var bundle = Bundle()
        bundle.putBoolean("showTitle",false)
        when(showType){
            2->{
                findViewById<TextView>(R.id.qbank_list_title_tv).text = "章节测试卷"
                // The code 2 fragment is not kept in qbankListFragment, and the reset icon is not
                // made visible for it here.
                QbankTestChapterFragment().getInstance(bundle).let {
                    supportFragmentManager.beginTransaction().replace(R.id.qbank_list_frame,it).commit()
                }
            }
            8 -> {
                //专项练习
                qbankListFragment = QbankSpecialListFragment().getInstance(bundle)
                findViewById<TextView>(R.id.qbank_list_title_tv).text = "专项练习"
                supportFragmentManager.beginTransaction().replace(R.id.qbank_list_frame,qbankListFragment).commit()
                qbank_list_title_iv_reset.visibility = View.VISIBLE
                resetType = 8
            }
            10 -> {
                //考点练习
                QbankTestingPointsFragmentNew().getInstance(bundle).let {
                    qbankListFragment = it
                    findViewById<TextView>(R.id.qbank_list_title_tv).text = "考点练习"
                    supportFragmentManager.beginTransaction().replace(R.id.qbank_list_frame,it).commit()
                    qbank_list_title_iv_reset.visibility = View.VISIBLE//删除按钮显示
                    // Code 10 records 21, not 10, as resetType, and that number is what the reset
                    // request sends.
                    resetType = 21
                }
            }
        }
    }

    /**
     * Holds the activity so the dialog callbacks can reach its dialog, its resetType and its view
     * model.
     */
    class DeleteConfirmListener(qbankPSCListActivity: QbankPSCListActivity):QbankDialogClickListener {
        var qbankPSCListActivity:QbankPSCListActivity = qbankPSCListActivity
        override fun onLeftClick(view: View, type: Int) {
            qbankPSCListActivity.qbankCommonDialog?.dismiss()
        }

        override fun onRightClick(view: View, type: Int) {
            // Both branches pass resetType as the first argument and 20 as type; for example, code
            // 10 leads to resetDoTitle(21L, 20). Any other resetType just closes the dialog.
            when (qbankPSCListActivity.resetType) {
                8 -> qbankPSCListActivity.qbankPSCListViewModel.resetDoTitle(8L,20)
                21 -> qbankPSCListActivity.qbankPSCListViewModel.resetDoTitle(21L,20)
            }
            qbankPSCListActivity.qbankCommonDialog?.dismiss()
        }
    }
}
