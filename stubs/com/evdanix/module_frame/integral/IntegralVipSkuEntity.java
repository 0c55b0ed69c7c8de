// Stand-in for the host app's points shop VIP sku (see IntegralAExportHelper).
package com.evdanix.module_frame.integral;

public class IntegralVipSkuEntity {
}
