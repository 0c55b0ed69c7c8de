package appconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.ssx.app_ssx.R;

import session.UserSession;

/**
 * The app's settings: the address of the app server its Retrofit clients call (kept in its
 * preferences), the current sku, the build and app type. The signed-in user is {@link UserSession}'s.
 */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public long getUserId() {
        return UserSession.getUserId();
    }

    /** The current sku (the exam category the user studies): the app's default, as no screen here chooses another. */
    public long getSkuId() {
        return AppContextHolder.getContext().getResources().getInteger(R.integer.default_sku_id);
    }

    /** "release" for the build users get, another name for test builds. */
    public String getBuildType() {
        return AppContextHolder.getContext().getString(R.string.build_type);
    }

    public int getAppType() {
        return AppContextHolder.getContext().getResources().getInteger(R.integer.app_type);
    }

    /** The app server's base URL; the setting "server_url", else the app's default. */
    public String getServerUrl() {
        return prefs().getString("server_url", AppContextHolder.getContext().getString(R.string.app_server_url));
    }

    public void setServerUrl(String url) {
        prefs().edit().putString("server_url", url).apply();
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }
}
