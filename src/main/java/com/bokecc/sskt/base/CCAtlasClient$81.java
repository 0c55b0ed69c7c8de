package com.bokecc.sskt.base;

import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;

import java.util.TimerTask;

public class CCAtlasClient$81 extends TimerTask {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient this$0;
    final CCAtlasCallBack val$callback;

    CCAtlasClient$81(CCAtlasClient atlasClient, CCAtlasCallBack atlasCallBack) {
        this.this$0 = atlasClient;
        this.val$callback = atlasCallBack;
    }

    public void run() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 552, new Class[0], Void.TYPE).isSupported) {
            // With no roomInfo the task does nothing, and val$callback is never called.
            if (this.this$0.roomInfo != null) {
                this.this$0.requestRoom(this.this$0.roomInfo.getAreaCode(), this.this$0.roomToken, "1", new CCAtlasClient$81$1(this));
            }

        }
    }
}
