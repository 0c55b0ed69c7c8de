package com.evdanix.ssx.lib_common.utils;

import display.DensityUtils;

public class DpUtils {

    /** dp to whole pixels on this screen. */
    public static int dp(float dp) {
        return Math.round(DensityUtils.dpToPx(null, dp));
    }
}
