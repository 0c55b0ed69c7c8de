package com.evdanix.qbank_transfer;

import android.content.Context;
import android.content.Intent;

import com.evdanix.qbank.ui.home.QbankHomeActivity;
import com.evdanix.qbank.utils.AppContextHolder;

import remoteconfig.RemoteConfigManager;

/** The question bank's entry points for the app. */
public class QbankTransferHelper {
    private final Context context;

    private QbankTransferHelper(Context context) {
        this.context = context;
    }

    public static QbankTransferHelper getInstance(Context context) {
        return new QbankTransferHelper(context);
    }

    public static void toHomePage() {
        Context context = AppContextHolder.getContext();
        context.startActivity(new Intent(context, QbankHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Consult is offered when the remote setting "learning_consultant" names a consult type. */
    public boolean isConsultEnabled() {
        return !RemoteConfigManager.getInstance().getConfig(context, "learning_consultant").isEmpty();
    }

    /** The remote setting "qbank_toggle" "true" shows a toggle back to the app in place of the back button. */
    public boolean isToggleEnabled() {
        return "true".equals(RemoteConfigManager.getInstance().getConfig(context, "qbank_toggle"));
    }
}
