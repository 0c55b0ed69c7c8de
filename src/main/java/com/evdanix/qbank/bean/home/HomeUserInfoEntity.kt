package com.evdanix.qbank.bean.home

/** The user's questions done and accuracy (0 to 1) in the subject; a maintenance reply's window. */
class HomeUserInfoEntity {
    var doTitleCount: Int = 0
    var accuracy: Double = 0.0
    var startTime: String? = null
    var endTime: String? = null
}
