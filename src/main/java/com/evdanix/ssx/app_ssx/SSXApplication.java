package com.evdanix.ssx.app_ssx;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.qbank_transfer.init.QbankInitHelper;

/** Sets up, once, the app context that the app's parts read and the classroom client's HTTP layer. */
public class SSXApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppContextHolder.init(this);
        Tools.init(this);
        Utils.init(this);
        OKHttpUtil.init();
        QbankInitHelper.instance.qbankInitCallBack = new SSXQbankInitCallBack();
    }
}
