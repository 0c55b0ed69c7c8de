package com.evdanix.tool_core.helper;

import android.content.Context;

import com.evdanix.qbank.utils.AppContextHolder;

/** The tool module's name for the app context; AppContextHolder holds it. */
public class ContextHelper {
    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
