package com.evdanix.qbank.ui.special.fragment

import com.evdanix.qbank.ui.list.QbankPSCListFragment

/** The special practice of the current subject (module 8). */
class QbankSpecialListFragment : QbankPSCListFragment(8, "专项练习")
