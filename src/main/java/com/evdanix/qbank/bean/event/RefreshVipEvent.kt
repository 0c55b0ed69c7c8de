package com.evdanix.qbank.bean.event

/** Posted when the user's VIP state may have changed. */
class RefreshVipEvent
