package com.evdanix.qbank_transfer.bean

/** Asks the app to open the past papers in its mini program. */
class QbankZTToAppletEvent
