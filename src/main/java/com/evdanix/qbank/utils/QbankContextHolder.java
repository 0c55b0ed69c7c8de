package com.evdanix.qbank.utils;

import android.content.Context;

/** The question bank's name for the app context; AppContextHolder holds it. */
public class QbankContextHolder {
    public static Context getContext() {
        return AppContextHolder.getContext();
    }
}
