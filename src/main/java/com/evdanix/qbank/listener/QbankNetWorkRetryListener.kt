package com.evdanix.qbank.listener

import android.os.Parcelable

/** Told when the user asks a net-error view to try again. */
abstract class QbankNetWorkRetryListener : Parcelable {
    abstract fun onRetry()
}
