package com.evdanix.ssx.app_ssx.adapters.home.holders

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A home card's holder: it shows one piece of data of type [T]. */
abstract class AbsHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun fillViews(context: Context, data: T)
}
