package com.evdanix.tool_core.helper;

import android.content.Context;

import java.util.Arrays;

import remoteconfig.RemoteConfigManager;

/** The tool module's user checks: the resume's state and the features the app server grants. */
public class ToolCoreHelper {

    /** The state the recruit module keeps for the user's resume (under {@code key}, if given); null if none. */
    public static String getResumeState(Context context, String key) {
        return context.getSharedPreferences("tool_core", Context.MODE_PRIVATE)
                .getString(key == null ? "resume_state" : "resume_state_" + key, null);
    }

    /** Whether feature {@code permissionId} is among the remote config's "permissions" (comma separated). */
    public static boolean checkPermission(Context context, int permissionId) {
        String granted = RemoteConfigManager.getInstance().getConfig(context, "permissions");
        return Arrays.asList(granted.split(",")).contains(String.valueOf(permissionId));
    }
}
