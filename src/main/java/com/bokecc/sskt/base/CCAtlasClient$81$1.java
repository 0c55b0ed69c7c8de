package com.bokecc.sskt.base;

import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.callback.CCAtlasCallBack;
import com.bokecc.sskt.base.push.CCSocketManager;

public class CCAtlasClient$81$1 implements CCAtlasCallBack {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient$81 outer;

    CCAtlasClient$81$1(CCAtlasClient$81 outer) {
        this.outer = outer;
    }

    public void onSuccess(Object result) {
        this.resetRoomState((String) result);
    }

    /**
     * releaseStreams runs while the stream collections are still filled. Everything is cleared and
     * roomContext set to null before access$16600 is called, so the callback sees an empty room.
     */
    public void resetRoomState(String info) {
        if (!PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, 553, new Class[]{String.class}, Void.TYPE).isSupported) {
            this.outer.this$0.releaseStreams();
            this.outer.this$0.mNotifyRemoteStreams.clear();
            this.outer.this$0.subscribedRemoteStreams.clear();
            this.outer.this$0.pendingRemoteStreams.clear();
            this.outer.this$0.mSubableRemoteStreams.clear();
            this.outer.this$0.mAllRemoteStreams.clear();
            this.outer.this$0.remoteStreamStates.clear();
            // Until the push socket, opened again here, brings the room context, the online-user
            // paths in CCAtlasClient$42 report failure 9001.
            this.outer.this$0.roomContext = null;
            CCSocketManager.getInstance().connect(this.outer.this$0.roomInfo.getPushUrl());
            CCAtlasClient.access$16600(this.outer.this$0, this.outer.val$callback, info);
        }
    }

    public void onFailure(int code, String msg) {
        if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 554, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            // The incoming code is dropped; the caller always receives 1004.
            this.outer.this$0.notifyFailure(1004, msg, this.outer.val$callback);
        }
    }
}
