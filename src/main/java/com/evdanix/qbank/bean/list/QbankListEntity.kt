package com.evdanix.qbank.bean.list

/** A row of a module's list (a chapter, special practice or testing point) and how many of its questions were done. */
class QbankListEntity {
    var name: String = ""
    var doneCount: Int = 0
    var totalCount: Int = 0
}
