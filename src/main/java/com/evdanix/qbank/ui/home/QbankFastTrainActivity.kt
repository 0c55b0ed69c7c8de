package com.evdanix.qbank.ui.home

import com.evdanix.qbank.base.QbankTitleActivity

/** Quick practice (module 12). */
class QbankFastTrainActivity : QbankTitleActivity("快速刷题")
