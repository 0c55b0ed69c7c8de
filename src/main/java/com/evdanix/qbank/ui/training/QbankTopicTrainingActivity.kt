package com.evdanix.qbank.ui.training

import com.evdanix.qbank.base.QbankTitleActivity

/** Topic training (module 20). */
class QbankTopicTrainingActivity : QbankTitleActivity("专题训练")
