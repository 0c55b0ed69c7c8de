package com.evdanix.qbank.bean.home

/** A change of the subject's knowledge points; isAlert 1 tells the user the details. */
class HomePointsUpdateEntity {
    var isAlert: Int = 0
    var details: String = ""
}
