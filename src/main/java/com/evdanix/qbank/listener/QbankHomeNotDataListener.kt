package com.evdanix.qbank.listener

import android.os.Parcelable

/** Handed to a list fragment in its arguments ("flistener"); told when the list is empty. */
abstract class QbankHomeNotDataListener : Parcelable {
    abstract fun noData()
}
