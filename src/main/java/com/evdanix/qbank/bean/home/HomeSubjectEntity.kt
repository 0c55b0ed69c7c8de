package com.evdanix.qbank.bean.home

/** A subject of the current sku. */
class HomeSubjectEntity {
    var id: Long = 0
    var subName: String = ""
}
