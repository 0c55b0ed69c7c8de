package com.evdanix.qbank.bean.home

/**
 * A city's exam date: type 1 gives the expected month in ext ("06", isNextYear for next year), other
 * types the days left ("125"; "000" today, "-1" unknown, "-2" none).
 */
class HomeExamInfosEntity {
    var cityName: String? = null
    var type: Int = 0
    var isNextYear: Boolean = false
    var ext: String = ""
}
