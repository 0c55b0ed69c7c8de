package com.bokecc.sskt.base;

import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.common.network.net.EasyCall;
import com.bokecc.sskt.base.common.network.net.EasyCallback;
import com.bokecc.sskt.base.common.network.net.EasyResponse;

/**
 * Finishes the live-update step that CCAtlasClient$74 starts.
 */
public class CCAtlasClient$74$1 implements EasyCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient$74 outer;

    CCAtlasClient$74$1(CCAtlasClient$74 outer) {
        this.outer = outer;
    }

    public void onFailure(EasyCall call, Throwable t) {
        if (!PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 538, new Class[]{EasyCall.class, Throwable.class}, Void.TYPE).isSupported) {
            // A network failure goes to the caller with code 1004.
            this.outer.this$0.notifyFailure(1004, t.getMessage(), this.outer.val$callback);
        }
    }

    public void onResponse(EasyCall call, EasyResponse response) {
        if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 537, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
            // The body is consumed but not parsed, so any response that arrives counts as success.
            response.string();
            CCAtlasClient.access$16600(this.outer.this$0, this.outer.val$callback, null);
        }
    }
}
