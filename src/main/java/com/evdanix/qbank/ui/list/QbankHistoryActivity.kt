package com.evdanix.qbank.ui.list

/** The past papers of the current subject (module 3). */
class QbankHistoryActivity : QbankPapersActivity(3, "历年真题", "historyterrain")
