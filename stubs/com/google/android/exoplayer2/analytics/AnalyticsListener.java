// Stand-in for the media player library's analytics listener (not served here): the error and state reports.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface AnalyticsListener {
    /** EventTime: the stand-in player hands an empty one. */
    final class a_2 { }

    /** onPlayerError */
    void N(a_2 eventTime, ExoPlaybackException error);

    /** onPlayerStateChanged */
    void p(a_2 eventTime, boolean playWhenReady, int playbackState);
}
