package com.evdanix.qbank.bean.list

/** A city of the papers' city filter; cityCode -1 is all cities. */
class TerrainEntity {
    var cityCode: Int = 0
    var cityName: String = ""
    var isSelect: Boolean = false
}
