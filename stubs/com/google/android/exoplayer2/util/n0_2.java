// Stand-in for the media player library's util class (not served here): the user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class n0_2 {
    /** getUserAgent */
    public static String d0(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
