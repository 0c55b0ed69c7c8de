package onlineconfig;

import android.content.Context;

import remoteconfig.RemoteConfigManager;

/** The remote settings under the question bank's name; RemoteConfigManager holds them. */
public class OnlineConfig {
    private static final OnlineConfig INSTANCE = new OnlineConfig();

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }

    public String getConfigParams(Context context, String key) {
        return RemoteConfigManager.getInstance().getConfig(context, key);
    }
}
