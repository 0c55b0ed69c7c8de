package com.evdanix.ssx.lib_common.utils;

import android.content.res.Resources;

public class ThirdPartyInitializer {

    /** dp to pixels on this screen. */
    public static int dp(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
