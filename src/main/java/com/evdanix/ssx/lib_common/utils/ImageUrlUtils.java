package com.evdanix.ssx.lib_common.utils;

import appconfig.AppConfig;

public class ImageUrlUtils {

    /** A path the server gives relative to itself, made absolute; a full URL stays. */
    public static String toFullUrl(String url) {
        return url == null || url.startsWith("http") ? url : AppConfig.getInstance().getServerUrl() + url;
    }
}
