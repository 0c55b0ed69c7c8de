package com.evdanix.qbank.utils

object ViewStatusUtils {
    /** An accuracy of 0 to 1 as a whole percentage without the sign: 0.755 gives "76". */
    fun mathAccuracy(accuracy: Double): String = Math.round(accuracy * 100).toString()
}
