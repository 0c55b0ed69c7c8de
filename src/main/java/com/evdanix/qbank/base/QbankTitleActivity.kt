package com.evdanix.qbank.base

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evdanix.qbank.R

/** A question-bank screen of the home page's tiles: its title and a back button (its questions aren't served here). */
open class QbankTitleActivity(private val screenTitle: String) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nqbank_activity_special_list)
        findViewById<TextView>(R.id.qbank_list_title_tv).text = screenTitle
        findViewById<View>(R.id.qbank_list_back_iv).setOnClickListener { finish() }
    }
}
