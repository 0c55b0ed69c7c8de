package com.evdanix.qbank.utils;

import android.net.Uri;

import appconfig.AppConfig;

/** The question bank's image URLs. */
public class ImageUrlHelper {
    /** A URL with a scheme as it is, a path on the app server as its full URL, no path as null. */
    public static String getImageUrl(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        return Uri.parse(path).getScheme() != null ? path : AppConfig.getInstance().getServerUrl() + path.replaceFirst("^/", "");
    }
}
