package com.evdanix.qbank.api

import session.UserSession

/** The question bank's user facts; the host's VIP refresh sets userVip, the rest are UserSession's. */
object UserInfo {
    var userVip: Boolean = false

    val userHead: String?
        get() = UserSession.getUserHead()

    val userName: String?
        get() = UserSession.getUserName()
}
