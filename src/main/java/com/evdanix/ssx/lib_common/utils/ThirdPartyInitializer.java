package com.evdanix.ssx.lib_common.utils;

import display.ZegoStreamController;

public class ThirdPartyInitializer {

    /** dp to whole pixels on this screen. */
    public static int dp(float dp) {
        return Math.round(ZegoStreamController.dpToPx(null, dp));
    }
}
