package com.evdanix.tool_core.utils;

import display.ZegoStreamController;

/** The tool module's screen sizes; ZegoStreamController works them out. */
public class LiveEventListener {
    public static float dpToPx(float dp) {
        return ZegoStreamController.dpToPx(null, dp);
    }
}
