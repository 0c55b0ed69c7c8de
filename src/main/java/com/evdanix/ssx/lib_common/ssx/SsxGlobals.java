package com.evdanix.ssx.lib_common.ssx;

import appconfig.AppConfig;
import session.UserSession;

/** The app-wide state the SSX pages read: login and sku come from their one store. */
public class SsxGlobals {

    public static boolean isLogin() {
        return UserSession.isLogin();
    }

    public static boolean isLoggedIn() {
        return UserSession.isLogin();
    }

    public static long currentSkuId() {
        return AppConfig.getInstance().getSkuId();
    }
}
