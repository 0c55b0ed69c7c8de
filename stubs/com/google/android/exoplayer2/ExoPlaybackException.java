// Stand-in for the media player library's playback error (not served here): wraps what made the source fail.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) { super(cause); }
}
