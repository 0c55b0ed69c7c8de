package com.evdanix.qbank.bean.home

/** A module of the subject: isVip 2 is for VIP members only, isDefault 1 is shown under the tiles. */
class HomeModelInfoEntity(var code: Int = 0, var isVip: Int = 0, var isDefault: Int = 0, var name: String = "")
