package com.evdanix.qbank_transfer;

import android.content.Context;
import android.content.Intent;

import com.evdanix.qbank.utils.AppContextHolder;

/** The question bank's entry points for the app. */
public class QbankTransferHelper {
    /** The screen that hosts the question-bank home page. */
    static final String HOME_ACTIVITY = "com.evdanix.qbank.ui.home.QbankHomeActivity";

    public static void toHomePage() {
        Context context = AppContextHolder.getContext();
        context.startActivity(new Intent().setClassName(context, HOME_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
