package com.evdanix.ssx.app_ssx;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.bokecc.common.utils.Tools;
import com.bokecc.sskt.base.common.network.OkhttpNet.OKHttpUtil;
import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.qbank_transfer.init.QbankInitHelper;
import com.evdanix.ssx.app_ssx.ui.user.MyInvitationActivity;

/** Sets up, once, the app context that the app's parts read, the classroom client's HTTP layer and the routes ARouter opens. */
public class SSXApplication extends Application {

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
    }
}
