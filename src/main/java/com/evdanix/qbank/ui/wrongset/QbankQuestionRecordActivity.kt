package com.evdanix.qbank.ui.wrongset

import com.evdanix.qbank.base.QbankTitleActivity

/** The user's answer records. */
class QbankQuestionRecordActivity : QbankTitleActivity("做题记录")
