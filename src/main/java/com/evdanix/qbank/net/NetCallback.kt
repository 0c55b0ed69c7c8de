package com.evdanix.qbank.net

/** Told each state of a request. */
interface NetCallback<T> {
    fun onResponse(resource: Resource<T>?)
}

/** The list screens' names for the same contract. */
typealias ResultCallback<T> = NetCallback<T>
typealias NetResource<T> = Resource<T>
