package com.evdanix.qbank.ui.home.popup

import android.app.Activity
import android.widget.PopupWindow

/** The home page's "more" menu; nothing opens it yet. */
class QbankHomeMorePopup(activity: Activity) : PopupWindow(activity)
