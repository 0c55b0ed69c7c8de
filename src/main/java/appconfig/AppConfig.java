package appconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.ssx.app_ssx.R;

/** The app's settings, kept in its preferences: the address of the app server its Retrofit clients call. */
public class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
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
