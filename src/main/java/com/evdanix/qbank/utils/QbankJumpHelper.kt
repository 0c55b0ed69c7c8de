package com.evdanix.qbank.utils

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * The question bank's requests to the app that hosts it. Each is the local broadcast "<package>.QBANK_ACTION" (which
 * the home page's toggle sends with type 11) with its QBANK_ACTION_TYPE and the "source" that asks: 1 login,
 * 2 mock exam, 3 module 1, 4 consult, 5 share, 6 scrolled away from the top and 7 back at the top (for the tab bar).
 */
object QbankJumpHelper {
    fun toLogin(source: String) = send(1, source)

    fun toMockExam() = send(2, null)

    fun openModuleCodeOne() = send(3, null)

    fun toConsult(source: String) = send(4, source)

    fun toShare(fragment: Fragment, source: String) = send(5, source)

    fun notifyScrollTop(scrolled: Boolean) = send(if (scrolled) 6 else 7, null)

    private fun send(type: Int, source: String?) {
        val context = AppContextHolder.getContext()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent(context.packageName + ".QBANK_ACTION")
                .putExtra("QBANK_ACTION_TYPE", type).putExtra("source", source))
    }
}
