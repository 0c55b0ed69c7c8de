package com.evdanix.qbank.api

/** The question bank's user facts; the host's VIP refresh sets userVip. */
object UserInfo {
    var userVip: Boolean = false
}
