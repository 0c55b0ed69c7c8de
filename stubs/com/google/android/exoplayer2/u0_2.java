// Stand-in for the media player library's media item (not served here): the uri to play.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class u0_2 {
    public final Uri uri;

    private u0_2(Uri uri) { this.uri = uri; }

    /** fromUri */
    public static u0_2 b(Uri uri) { return new u0_2(uri); }
}
