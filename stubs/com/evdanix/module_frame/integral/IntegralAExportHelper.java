// Stand-in for the host app's points shop (its integral module is not part of this build): it offers no VIP sku for
// points, so getVipBySkuAndTime answers null, unless a test's own call sets vipSku.
package com.evdanix.module_frame.integral;

public class IntegralAExportHelper {
    private static final IntegralAExportHelper INSTANCE = new IntegralAExportHelper();

    public IntegralVipSkuEntity vipSku;

    public static IntegralAExportHelper getInstance() {
        return INSTANCE;
    }

    /** The VIP sku of the current sku that points buy for a time of the given type, or null. */
    public void getVipBySkuAndTime(int type, IntegralExportCallback callback) {
        callback.onSuccess(vipSku);
    }
}
