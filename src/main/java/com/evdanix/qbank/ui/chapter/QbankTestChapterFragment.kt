package com.evdanix.qbank.ui.chapter

import com.evdanix.qbank.ui.list.QbankPSCListFragment

/** The chapter tests of the current subject (module 2). */
class QbankTestChapterFragment : QbankPSCListFragment(2, "章节测试卷")
