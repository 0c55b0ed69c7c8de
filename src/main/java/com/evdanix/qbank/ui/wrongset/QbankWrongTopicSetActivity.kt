package com.evdanix.qbank.ui.wrongset

import com.evdanix.qbank.base.QbankTitleActivity

/** The questions the user got wrong. */
class QbankWrongTopicSetActivity : QbankTitleActivity("错题集")
