package com.evdanix.qbank.ui.list

/** The bet (predicted) papers of the current subject (module 5). */
class QbankBetActivity : QbankPapersActivity(5, "考前押题", "betterrain")
