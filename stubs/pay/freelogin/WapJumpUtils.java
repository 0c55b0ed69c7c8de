package pay.freelogin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import appconfig.AppConfig;
import pay.webview.PayWebActivity;

/**
 * Stand-in for the payment module's wap pages (the maker's H5 pages, which can't be had): it
 * builds a page's URL from its arguments on the app server's address and opens the order list
 * in PayWebActivity.
 */
public class WapJumpUtils {

    public static String getWapUrl(String urlType, WapLoginFree loginFree, WapUserInfo userInfo) {
        return wap(urlType).appendQueryParameter("appType", String.valueOf(loginFree.getAppType()))
                .appendQueryParameter("deviceId", userInfo.getDeviceId())
                .build().toString();
    }

    /** Opens the user's book orders, the xn order list when {@code isXn}. */
    public static void jumpToBookOrderListSSX(Context context, boolean isXn, long userId) {
        String url = wap(isXn ? "xnOrderList" : "orderList").appendQueryParameter("userId", String.valueOf(userId))
                .build().toString();
        context.startActivity(new Intent(context, PayWebActivity.class).putExtra("url", url)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static Uri.Builder wap(String urlType) {
        return Uri.parse(AppConfig.getInstance().getServerUrl() + "wap").buildUpon().appendQueryParameter("urlType", urlType);
    }
}
