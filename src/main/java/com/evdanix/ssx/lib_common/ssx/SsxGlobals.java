package com.evdanix.ssx.lib_common.ssx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.ssx.app_ssx.R;
import com.evdanix.ssx.lib_common.utils.SsxAppUtils;

import appconfig.AppConfig;
import pay.webview.PayWebActivity;
import remoteconfig.RemoteConfigManager;
import session.UserSession;

/** The app-wide state the SSX pages read: login and sku come from their one store. */
public class SsxGlobals {

    public static boolean isLogin() {
        return UserSession.isLogin();
    }

    public static long currentSkuId() {
        return AppConfig.getInstance().getSkuId();
    }

    /** Set once the user confirms that the teacher's WeChat is added. */
    public static boolean addWxConfirmed;

    public static void setClickListener(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
    }

    /** Whether the live course entrance is on: the remote config "live_entry" turns it off with "false". */
    public static boolean isLiveEntryAllowed(Context context) {
        return !"false".equals(RemoteConfigManager.getInstance().getConfig(context, "live_entry"));
    }

    /** Tells a guest to register or sign in; sign-in itself is not part of this build. */
    public static void showRegisterDialog(Context context, String userKey, String scene, String position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.ssx_register_title)
                .setMessage(R.string.ssx_register_message)
                .setPositiveButton(R.string.ssx_register_close, null)
                .show();
    }

    /** Opens the user agreement. */
    public static void openAgreement() {
        Context context = AppContextHolder.getContext();
        context.startActivity(new Intent(context, PayWebActivity.class)
                .putExtra("url", context.getString(R.string.ssx_agreement_url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The add-WeChat guide is on: remote config "wx_guide" is "true". */
    public static boolean isWxGuideEnabled(Context context) {
        return "true".equals(RemoteConfigManager.getInstance().getConfig(context, "wx_guide"));
    }

    /** The guide is shown before videos: remote config "wx_guide_video" is "true". */
    public static boolean isWxGuideForVideo(Context context) {
        return "true".equals(RemoteConfigManager.getInstance().getConfig(context, "wx_guide_video"));
    }

    /** The stored flag that the user added the teacher's WeChat. */
    public static boolean hasAddedWx(Context context) {
        return SsxAppUtils.prefs(context).getBoolean("has_added_wx", false);
    }

    /** Opens the app server's page where a user signs in and joins class {@code classId}. */
    public static void jumpToPage(Context context, int classId, String scene, String position) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.getInstance().getServerUrl()
                + "class/buy?classId=" + classId + "&scene=" + scene + "&position=" + position)));
    }

    public static String getMobile() {
        return UserSession.getMobile();
    }
}
