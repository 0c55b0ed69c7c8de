/*
 * Records every report from a stream manager or player as one text line in a blocking queue, so
 * tests can take the lines in order even when they are reported from another thread. Joined
 * streams are also kept whole in a list, while sound-level updates only overwrite the two level
 * strings. Sound levels and live events add no lines, so they never change what next() returns.
 * Subclasses can change record() to route lines elsewhere.
 */
package com.bokecc.common.stream;

import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import bean.RemoteStream;
import bean.SoundLevel;
import bean.StreamQuality;

/**
 * The live managers' tests' and examples' own callback: each report becomes a line of text in events (an example
 * prints it instead); the streams that joined and the last sound levels are kept aside.
 */
public class RecordingCallback implements CCStreamCallback, CCStreamPlayerCallback {
    /**
     * Unbounded and thread-safe: callbacks add, and next() takes with a timeout.
     */
    public final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Keeps each joined stream object so a test can use it later, for example to subscribe to it.
     */
    public final List<RemoteStream> joined = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt at each update, not added to, so it holds only the latest list; it stays null until
     * the first update.
     */
    public String levels;
    public String captureLevel;

    /**
     * The single point every event line passes through; a subclass can override it, for instance
     * to print instead of queueing.
     */
    protected void record(String event) { events.add(event); }

    /** The next event, waited for up to 5 s, as a manager may report on the engine's thread. */
    public String next() {
        // Waits up to 5 s, and fails the test with "no event" instead of returning null when
        // nothing arrives.
        try {
            String event = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no event", event);
            return event;
        } catch (InterruptedException e) {
            // An interrupt is turned into a test failure, so callers need not handle a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    private static String quality(StreamQuality q) {
        // Formats the send and receive quality and then the audio and video rates, as in "1/2
        // 64/800".
        return q.getTxQuality() + "/" + q.getRxQuality() + " " + q.getAudioKbps() + "/" + q.getVideoKbps();
    }

    public void onInitSuccess() { record("init"); }
    public void onInitFailure(int code) { record("initFailure " + code); }
    public void onJoinChannelSuccess() { record("joined"); }
    public void onJoinFailure(int code) { record("joinFailure " + code); }
    public void onRemoteStreamSuccess(String id) { record("remote " + id); }
    public void onRemoteStreamFailure(String id, int code, String msg) { record("remoteFailure " + id + " " + code); }
    public void onPublishSuccess(String id) { record("published " + id); }
    public void onPublishFailure(String id, int code, String msg) { record("publishFailure " + id + " " + code); }
    public void onDisconnect() { record("disconnect"); }
    public void onReconnect() { record("reconnect"); }
    public void onTryToConnection() { record("tryToConnection"); }
    /**
     * The stream is stored before the line is queued, so a test that has taken this line can
     * already find it in joined.
     */
    public void onUserJoined(RemoteStream s) { joined.add(s); record("userJoined " + s.getStreamId()); }
    /**
     * The flag is part of the line, so a test can tell its two values apart.
     */
    public void onUserOffline(RemoteStream s, boolean own) { record("userOffline " + s.getStreamId() + " " + own); }
    public void onPlayQuality(String id, StreamQuality q) { record("play " + id + " " + quality(q)); }
    public void onPublishQuality(StreamQuality q) { record("publish " + quality(q)); }
    /**
     * Each entry is "user=level" followed by a space, so the string keeps a trailing space, and an
     * empty list gives "".
     */
    public void onSoundLevelUpdate(List<SoundLevel> list) {
        levels = "";
        for (SoundLevel level : list) levels += level.getUserId() + "=" + level.getSoundLevel() + " ";
    }
    /**
     * Only the latest capture level is kept, in the same "user=level" form.
     */
    public void onCaptureSoundLevelUpdate(SoundLevel level) { captureLevel = level.getUserId() + "=" + level.getSoundLevel(); }
    /**
     * Live events are ignored, so they never put a line in the queue.
     */
    public void onLiveEvent(int type, HashMap<String, String> info) { }
    public void onPrepared() { record("prepared"); }
    public void onCompletion() { record("completion"); }
    public void onError(int code, String msg) { record("playerError " + code); }
}
