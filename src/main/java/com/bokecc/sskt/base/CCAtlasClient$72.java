package com.bokecc.sskt.base;

import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.common.exception.ApiException;
import com.bokecc.sskt.base.common.network.net.EasyCall;
import com.bokecc.sskt.base.common.network.net.EasyCallback;
import com.bokecc.sskt.base.common.network.net.EasyResponse;
import com.bokecc.sskt.base.common.util.ParseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads "liveid" from the first response and sends requestLiveAction with it. The second response
 * is handled by CCAtlasClient$72$1.
 */
public class CCAtlasClient$72 implements EasyCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient this$0;
    final CCAtlasCallBack val$callback;

    CCAtlasClient$72(CCAtlasClient atlasClient, CCAtlasCallBack atlasCallBack) {
        this.this$0 = atlasClient;
        this.val$callback = atlasCallBack;
    }

    public void onResponse(EasyCall call, EasyResponse response) {
        if (!PatchProxy.proxy(new Object[]{call, response}, this, changeQuickRedirect, false, 531, new Class[]{EasyCall.class, EasyResponse.class}, Void.TYPE).isSupported) {
            try {
                JSONObject jsonObj = ParseUtil.getJsonObj(response.string());
                // A missing "liveid" does not throw here, so the follow-up request is still sent.
                EasyCall easyCall = this.this$0.liveRequestManager.requestLiveAction(jsonObj.optString("liveid"), new CCAtlasClient$72$1(this));
                // The follow-up call is kept in pendingCalls together with the client's other
                // outstanding calls.
                this.this$0.pendingCalls.add(easyCall);
            } catch (JSONException ex) {
                ex.printStackTrace();
                this.this$0.notifyFailure(1004, ex.getMessage(), this.val$callback);
            } catch (ApiException ex) {
                ex.printStackTrace();
                this.this$0.notifyFailure(1004, ex.getMessage(), this.val$callback);
            }

        }
    }

    public void onFailure(EasyCall call, Throwable t) {
        this.this$0.notifyFailure(1004, t.getMessage(), this.val$callback);
    }
}
