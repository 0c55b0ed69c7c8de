// Stand-in for the media player library's default data source factory (not served here). The stand-in player
// opens its sources itself, so this holds nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) { }
}
