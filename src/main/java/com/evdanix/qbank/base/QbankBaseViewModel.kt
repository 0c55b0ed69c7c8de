package com.evdanix.qbank.base

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel

/**
 * The question bank's view models: their requests ask the screen for a loading dialog, the
 * net-error view or a toast through these LiveData, which QbankBaseActivity and QbankBaseFragment
 * observe.
 */
open class QbankBaseViewModel : ViewModel() {
    /** 0 hides the loading dialog, 1 shows it, 2 shows one that back cancels. */
    val loadingLiveData = MutableLiveData<Int>()
    val netErrorLiveData = MutableLiveData<Boolean>()
    val toastLiveData = MutableLiveData<String>()

    fun showLoadingProgress() {
        loadingLiveData.value = 1
    }

    fun showLoadingProgressAllowCancel() {
        loadingLiveData.value = 2
    }

    fun hideLoadingProgress() {
        loadingLiveData.value = 0
    }

    fun showNetErrorView() {
        netErrorLiveData.value = true
    }

    fun showToast(msg: String) {
        toastLiveData.value = msg
    }

    /** Shows the signals on a screen: the loading dialog and toasts, and onNetError for the net-error view. */
    fun observe(owner: LifecycleOwner, context: Context, onNetError: () -> Unit) {
        var loading: Dialog? = null
        loadingLiveData.observe(owner, Observer {
            loading?.dismiss()
            loading = if (it == 0) null else Dialog(context).apply {
                setContentView(ProgressBar(context))
                setCancelable(it == 2)
                show()
            }
        })
        netErrorLiveData.observe(owner, Observer {
            // Reset, so that a later observer isn't shown the same error again.
            if (it) {
                netErrorLiveData.value = false
                onNetError()
            }
        })
        toastLiveData.observe(owner, Observer { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() })
    }
}
