// Stand-in for the media player library's player interface (not served here): the event listener it calls.
package com.google.android.exoplayer2;

public interface Player {
    interface EventListener {
        void onPlayerError(ExoPlaybackException error);

        /** An int report of the listener whose library name is not known here; the stand-in player never makes one. */
        void m(int reason);
    }
}
