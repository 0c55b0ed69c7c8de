package com.evdanix.qbank.utils

import android.animation.ObjectAnimator
import android.view.View

object XnAnimUtils {
    /** Slides the view from one offset to another (px) in 300 ms: along y for mode 2, else along x. */
    fun startXNAnim(view: View, from: Float, to: Float, mode: Int) {
        ObjectAnimator.ofFloat(view, if (mode == 2) "translationY" else "translationX", from, to).setDuration(300).start()
    }
}
