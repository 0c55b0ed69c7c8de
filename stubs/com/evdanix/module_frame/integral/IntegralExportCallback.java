// Stand-in for the host app's points shop callback (see IntegralAExportHelper).
package com.evdanix.module_frame.integral;

public interface IntegralExportCallback {
    void onSuccess(IntegralVipSkuEntity entity);

    void onError(Throwable error);

    void onException(int code);
}
