// Stand-in for the media player library's player interface (not served here): the playback states and the event listener it calls.
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    interface EventListener {
        void onPlayerError(ExoPlaybackException error);

        /** An int report of the listener whose library name is not known here; the stand-in player never makes one. */
        void m(int reason);
    }
}
