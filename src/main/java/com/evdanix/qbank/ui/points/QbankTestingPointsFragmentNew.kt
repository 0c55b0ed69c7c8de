package com.evdanix.qbank.ui.points

import com.evdanix.qbank.ui.list.QbankPSCListFragment

/** The testing-point practice of the current subject (module 21). */
class QbankTestingPointsFragmentNew : QbankPSCListFragment(21, "考点练习")
