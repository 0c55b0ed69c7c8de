package com.evdanix.qbank.bean.list

/** The cities that have past or bet papers, or a page of the papers. */
class PapersEntity {
    var cities: List<TerrainEntity> = ArrayList()
    var papers: List<Papers>? = null

    class Papers {
        var id: Long = 0
        var name: String = ""
        var lastDoStatus: Int = 0
    }
}
