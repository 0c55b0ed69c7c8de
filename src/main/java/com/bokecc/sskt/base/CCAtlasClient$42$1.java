package com.bokecc.sskt.base;

import com.bokecc.common.utils.Tools;
import com.bokecc.robust.ChangeQuickRedirect;
import com.bokecc.robust.PatchProxy;
import com.bokecc.sskt.base.common.network.CCRequestCallback;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Fills the client's cup and flower tallies from the reward history, then reports the online users.
 */
public class CCAtlasClient$42$1 implements CCRequestCallback {
    public static ChangeQuickRedirect changeQuickRedirect;
    final CCAtlasClient$42 outer;

    CCAtlasClient$42$1(CCAtlasClient$42 outer) {
        this.outer = outer;
    }

    /**
     * Both "total_cup" and "total_flower" are read before either map is cleared, so if either key
     * is missing the old tallies stay as they were and the failure is reported with 9001.
     */
    public void parseRewardHistory(JSONObject object) {
        if (!PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 460, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
            try {
                JSONObject cupJson = object.getJSONObject("total_cup");
                JSONObject flowerJson = object.getJSONObject("total_flower");
                Iterator iteratorFlower = flowerJson.keys();
                int n;
                this.outer.this$0.flowerCounts.clear();
                while (iteratorFlower.hasNext()) {
                    String key = (String) iteratorFlower.next();
                    // optInt gives 0 for a value that is not a number, so such a key is still
                    // stored, with a count of 0.
                    n = flowerJson.optInt(key);
                    this.outer.this$0.flowerCounts.put(key, n);
                }

                Iterator iteratorCup = cupJson.keys();
                this.outer.this$0.cupCounts.clear();
                while (iteratorCup.hasNext()) {
                    String key = (String) iteratorCup.next();
                    n = cupJson.optInt(key);
                    this.outer.this$0.cupCounts.put(key, n);
                }

                // Even after the tallies are filled, a null roomContext is reported as a failure.
                if (this.outer.this$0.roomContext != null) {
                    this.outer.val$callback.onSuccess(this.outer.this$0.roomContext.getOnLineUsers());
                } else {
                    this.outer.val$callback.onFailure(9001, "mRoomContext==null");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                this.outer.val$callback.onFailure(9001, ex.getMessage());
            }

        }
    }

    public void onSuccess(Object result) {
        // A result that is not a JSONObject throws ClassCastException here, outside the try in
        // parseRewardHistory.
        this.parseRewardHistory((JSONObject) result);
    }

    public void onFailure(int code, String msg) {
        if (!PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, 461, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            Tools.log("getRewardHistory", msg);
            this.outer.val$callback.onFailure(9001, msg);
        }
    }
}
