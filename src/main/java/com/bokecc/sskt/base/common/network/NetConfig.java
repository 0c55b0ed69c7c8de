package com.bokecc.sskt.base.common.network;

/**
 * Where the classroom requests go. BASE_URL is a setting: set it before the first request.
 */
public class NetConfig {
    public static String BASE_URL = "";
}
