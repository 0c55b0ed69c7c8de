package com.evdanix.qbank.ui.wrongset

import com.evdanix.qbank.base.QbankTitleActivity

/** The questions the user saved. */
class QbankCollectSetActivity : QbankTitleActivity("收藏夹")
