// Stand-in for the media player library's player interface (not served here): the event listener it calls.
package com.google.android.exoplayer2;

public interface Player {
    interface e_2 {
        /** onPlayerError */
        void M(ExoPlaybackException error);

        /** onPositionDiscontinuity; the stand-in player never reports one. */
        void m(int reason);
    }
}
