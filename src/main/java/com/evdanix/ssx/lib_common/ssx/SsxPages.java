package com.evdanix.ssx.lib_common.ssx;

/** Page names the analytics events carry. */
public class SsxPages {
    public static final String VIDEO_LIST_PAGE = "video_list";
}
