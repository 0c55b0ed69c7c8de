package com.bokecc.sskt.base;

import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.common.network.net.EasyCall;
import com.bokecc.sskt.base.common.network.net.EasyCallback;
import com.bokecc.sskt.base.common.network.net.EasyResponse;
import com.bokecc.sskt.base.common.util.ParseUtil;

public class CCAtlasClient$72$1 implements EasyCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient$72 outer;

    CCAtlasClient$72$1(CCAtlasClient$72 outer) {
        this.outer = outer;
    }

    public void onFailure(EasyCall call, Throwable t) {
        if (!PatchProxy.proxy(new Object[]{call, t}, this, changeQuickRedirect, false, 533, new Class[]{EasyCall.class, Throwable.class}, Void.TYPE).isSupported) {
            this.outer.this$0.notifyFailure(1004, t.getMessage(), this.outer.val$callback);
        }
    }

    public void onResponse(EasyCall call, EasyResponse response) {
        if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 532, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
            // The body is read outside the try, so only a parse failure is turned into a
            // notifyFailure call.
            String res = response.string();

            try {
                // Only validates the response; its content is not used
                ParseUtil.getJsonObj(res);
                // Reached only when the body parses; the caller's callback gets a null result.
                CCAtlasClient.access$16600(this.outer.this$0, this.outer.val$callback, null);
            } catch (Exception ex) {
                // Parse errors use code 1004, the same code as network failures in onFailure.
                this.outer.this$0.notifyFailure(1004, ex.getMessage(), this.outer.val$callback);
            }

        }
    }
}
