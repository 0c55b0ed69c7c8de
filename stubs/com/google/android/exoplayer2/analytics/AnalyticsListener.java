// Stand-in for the media player library's analytics listener (not served here): the error and state reports.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.ExoPlaybackException;

public interface AnalyticsListener {
    /** The time of an event; the stand-in player hands an empty one. */
    final class EventTime { }

    void onPlayerError(EventTime eventTime, ExoPlaybackException error);

    void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState);
}
