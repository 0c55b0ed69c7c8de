// Stand-in for the media player library's media item (not served here): the uri to play.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;

    private MediaItem(Uri uri) { this.uri = uri; }

    public static MediaItem fromUri(Uri uri) { return new MediaItem(uri); }
}
