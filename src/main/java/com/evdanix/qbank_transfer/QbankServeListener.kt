package com.evdanix.qbank_transfer

/** Told the result of a request the question bank makes to the app. */
interface QbankServeListener<T> {
    fun onSuccess(s: T)
    fun onError()
}
