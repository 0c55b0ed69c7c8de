package com.evdanix.qbank.ui.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The question-bank home page as a screen of its own (not a tab), which QbankTransferHelper.toHomePage() opens. */
class QbankHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val home = QbankHomeFragment()
            home.arguments = Bundle().apply { putBoolean("isFromTab", false) }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, home).commit()
        }
    }
}
