package com.evdanix.qbank_transfer.bean

/** Asks the question-bank home page to reload (1), scroll to the top (2) or show the consult tip (3). */
class QbankHomePageStateChangeEventVo(var type: Int)
