/*
 * Runs once before any screen opens. AppContextHolder is set first, because QbankJumpHelper reads
 * its context for every broadcast; the receiver registered last is what turns those broadcasts
 * into the app's screens.
 */
package com.evdanix.ssx.app_ssx;

import android.app.Application;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.qbank_transfer.init.QbankInitHelper;
import com.evdanix.ssx.app_ssx.ui.user.MyInvitationActivity;

/**
 * Sets up, once, the app context that the app's parts read, the classroom client's HTTP layer, the routes ARouter opens
 * and the receiver of the question bank's requests.
 */
public class SSXApplication extends Application {
    /**
     * One instance held for the application's life, so onTerminate unregisters the same object
     * that onCreate registered.
     */
    private final SSXQbankActionReceiver qbankActions = new SSXQbankActionReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        Tools.init(this);
        Utils.init(this);
        OKHttpUtil.init();
        QbankInitHelper.instance.qbankInitCallBack = new SSXQbankInitCallBack();
        ARouter.init(this);
        ARouter.getInstance().register("/ssx/user/MyInvitationActivity", MyInvitationActivity.class);
        // The action is built from the package name exactly as QbankJumpHelper builds it, so the
        // two must stay in step or no request arrives.
        LocalBroadcastManager.getInstance(this).registerReceiver(qbankActions,
                new IntentFilter(getPackageName() + ".QBANK_ACTION"));
    }

    @Override
    public void onTerminate() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(qbankActions);
        super.onTerminate();
    }
}
