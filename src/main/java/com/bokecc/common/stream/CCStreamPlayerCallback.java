package com.bokecc.common.stream;

/**
 * Handed to BaseLiveManager.startPlay by its caller and passed on to the media player that plays
 * the file; the player's reports are its members.
 */
public interface CCStreamPlayerCallback {
    /** The file is ready and plays. */
    void onPrepared();

    /** The file played to its end (never while looping). */
    void onCompletion();

    void onError(int code, String msg);
}
