package remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdanix.qbank.utils.AppContextHolder;
import com.evdanix.ssx.lib_common.http.ApiClient;
import com.evdanix.ssx.lib_common.http.ResponseToObservable;
import com.evdanix.ssx.lib_common.http.ServerResponse;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.GET;

/**
 * The app's remote settings (key to text), fetched from the app server and kept until the next
 * fetch succeeds.
 */
public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    interface Api {
        @GET("config")
        Observable<ServerResponse<Map<String, String>>> config();
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /** Replaces the kept values with the server's; on failure the kept ones stay. */
    public Completable update() {
        return ApiClient.create(Api.class).config()
                .flatMap(new ResponseToObservable<>())
                .doOnNext(values -> {
                    SharedPreferences.Editor editor = prefs().edit().clear();
                    for (Map.Entry<String, String> e : values.entrySet()) {
                        editor.putString(e.getKey(), e.getValue());
                    }
                    editor.apply();
                })
                .ignoreElements()
                .subscribeOn(Schedulers.io());
    }

    /** The value of {@code key}, or "" when the server has none. */
    public String getConfig(Context context, String key) {
        return prefs().getString(key, "");
    }

    public String getConfigParam(Context context, String key) {
        return getConfig(context, key);
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences("remote_config", Context.MODE_PRIVATE);
    }
}
