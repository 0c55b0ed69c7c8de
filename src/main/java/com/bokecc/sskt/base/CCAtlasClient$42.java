package com.bokecc.sskt.base;

import com.bokecc.common.utils.Tools;
import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.bean.CCStartBean;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.network.CCRewardRequest;

/**
 * Loads the reward history when the class has started, otherwise reports the online users directly.
 */
public class CCAtlasClient$42 implements CCAtlasCallBack {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient this$0;
    final CCAtlasCallBack val$callback;

    CCAtlasClient$42(CCAtlasClient atlasClient, CCAtlasCallBack atlasCallBack) {
        this.this$0 = atlasClient;
        this.val$callback = atlasCallBack;
    }

    public void onSuccess(Object result) {
        this.onStart((CCStartBean) result);
    }

    public void onStart(CCStartBean start) {
        if (!PatchProxy.proxy(new Object[]{start}, this, changeQuickRedirect, false, 458, new Class[]{CCStartBean.class}, Void.TYPE).isSupported) {
            // A null start, or a class that has not started, skips the reward request and reports
            // the online users at once.
            if (start != null && start.getStart()) {
                // The request is not assigned to anything; its result only reaches the caller
                // through CCAtlasClient$42$1.
                new CCRewardRequest(this.this$0.roomInfo.getRoom().getRoomId(), start.getLiveId(), new CCAtlasClient$42$1(this));
            } else if (this.this$0.roomContext != null) {
                this.val$callback.onSuccess(this.this$0.roomContext.getOnLineUsers());
            } else {
                this.val$callback.onFailure(9001, "mRoomContext==null");
            }
        }
    }

    public void onFailure(int code, String msg) {
        if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 459, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            // Every failure goes to the caller with code 9001, whatever code arrived.
            Tools.log("getRewardHistory", msg);
            this.val$callback.onFailure(9001, msg);
        }
    }
}
