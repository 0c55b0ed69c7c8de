/*
 * Drives the PlaybackController singleton under Robolectric with silent WAV files written to a
 * temporary folder. start() registers listeners that turn every callback into a string such as
 * "progress 250 0" (per-mille, then whole seconds). advance() moves the main looper and the
 * TestScheduler that setUp installs as RxJava's computation scheduler forward together in 100 ms
 * steps, so the progress timer and the player keep pace. setUp sets the application context and
 * the scheduler hook before it fetches the instance. tearDown releases that shared instance and
 * resets RxJava's hooks so nothing carries into the next test.
 */
package com.evdanix.qbank.utils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Time on this scheduler moves only when advance() calls advanceTimeBy, so progress ticks
     * happen at exact, repeatable points.
     */
    private final TestScheduler rx = new TestScheduler();
    private PlaybackController pc;

    @Before
    public void setUp() {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setComputationSchedulerHandler(s -> rx);
        pc = PlaybackController.getInstance();
    }

    @After
    public void tearDown() {
        // Releasing the shared instance ends any playback left running, so the next test starts
        // from a player that has to be prepared again.
        PlaybackController.getInstance().release();
        RxJavaPlugins.reset();
    }

    /** A silent WAV file of the given length, at the given frame rate. */
    private String wav(long seconds, float rate) throws Exception {
        File f = tmp.newFile();
        // For example, 2 s at 1000 frames per second gives 2000 frames, and each 16-bit mono frame
        // takes 2 bytes, hence 4000 zero bytes of silence.
        int frames = (int) (seconds * rate);
        AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames),
                AudioFileFormat.Type.WAVE, f);
        return f.getPath();
    }

    private List<String> start(String url) {
        List<String> events = new ArrayList<>();
        // The error listener records only whether a cause object came with the error, which is how
        // the missing-file test checks that one did.
        PlaybackController.getInstance().startPlayback(url, (p, s) -> events.add("progress " + p + " " + s),
                (player, loading) -> events.add("loading " + loading), player -> events.add("completion"),
                (player, io, error) -> events.add(error != null ? "error" : "error without cause"));
        return events;
    }

    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    /** Runs the main looper and the progress timer's clock forward together. */
    private void advance(long ms) {
        // Runs whole 100 ms rounds, so a length that is not a multiple of 100 rounds up: 150 ms
        // runs two rounds, which is 200 ms.
        for (long t = 0; t < ms; t += 100) {
            // The looper is idled for the step first, then the timer ticks, then the looper is
            // drained again so work queued by that tick runs in the same round.
            shadowOf(Looper.getMainLooper()).idleFor(100, MILLISECONDS);
            rx.advanceTimeBy(100, MILLISECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startPlaybackReportsLoadingProgressAndCompletion() throws Exception {
        String a = wav(2, 1000);
        List<String> events = start(a);
        // Preparing has not finished yet, because the looper has not been advanced.
        assertEquals(Arrays.asList("loading true"), events);
        List<String> again = start(a); // still loading: the listeners move over, nothing is prepared again
        assertTrue(again.isEmpty());
        advance(1600);
        // Progress ticks every 500 ms of scheduler time on this 2000 ms file: at 500 ms, 500/2000
        // gives 250‰ and 0 whole seconds, and at 1500 ms it gives 750‰ and 1 s.
        assertEquals(Arrays.asList("loading false", "progress 250 0", "progress 500 1", "progress 750 1"), again);
        assertTrue(pc.isPlaying());
        advance(400);
        // The tick at 2000 ms reports the end (1000‰, 2 s), then a reset to 0 is reported before
        // the completion listener runs.
        assertEquals(Arrays.asList("progress 1000 2", "progress 0 0", "completion"), again.subList(4, 7));
        assertFalse(pc.isPlaying());
        assertFalse(pc.isCurrentUrl(a));
    }

    @Test
    public void sameUrlResumesAnotherUrlCompletesTheOldOneEmptyUrlDoesNothing() throws Exception {
        String a = wav(2, 1000), b = wav(2, 1000);
        start(a);
        advance(500);
        pc.pause();
        assertFalse(pc.isPlaying());
        // Time spent paused must not move the position: 500 ms after resuming, the position is
        // 1000 of 2000 ms, which is 500‰.
        advance(1000);
        List<String> resumed = start(a);
        assertTrue(pc.isPlaying()); // at once: nothing is prepared
        assertEquals("loading false", resumed.get(0));
        assertFalse(resumed.contains("loading true"));
        advance(500);
        assertEquals("progress 500 1", last(resumed));

        // Switching to another URL ends the old one: its listeners get completion, and the new one
        // starts loading.
        List<String> other = start(b);
        assertEquals("completion", last(resumed));
        assertEquals(Arrays.asList("loading true"), other);
        assertTrue(pc.isCurrentUrl(b));

        // An empty URL is ignored: it gets no callbacks, and the playback of b carries on.
        List<String> empty = start("");
        advance(500);
        assertTrue(empty.isEmpty());
        assertTrue(pc.isPlayingUrl(b));
    }

    @Test
    public void controlsActOnThePlayback() throws Exception {
        String a = wav(4, 1000);
        List<String> events = start(a);
        advance(500);
        assertTrue(pc.isPlaying());
        assertTrue(pc.isPlayingUrl(a));
        assertFalse(pc.isPlayingUrl("other"));
        // Seeking to 500‰ of this 4000 ms file puts the position at 2000 ms; 500 ms later that is
        // 2500/4000, which is 625‰ and 2 whole seconds.
        pc.seekToProgress(500);
        advance(500);
        assertEquals("progress 625 2", last(events));

        pc.pause();
        assertFalse(pc.isPlayingUrl(a));
        assertTrue(pc.isCurrentUrl(a));
        pc.seekToProgress(0); // ignored while paused
        List<String> resumed = start(a);
        advance(500);
        // 750‰ (3000 of 4000 ms) is the paused position of 2500 ms plus 500 ms, which shows the
        // seek to 0 was not applied.
        assertEquals("progress 750 3", last(resumed));
        pc.stop();
        assertEquals("completion", last(resumed));
        assertFalse(pc.isCurrentUrl(a));
        assertFalse(pc.isPlaying());

        start(a);
        advance(100);
        // A release in the middle of playback leaves nothing prepared, so starting the same URL
        // afterwards shows loading again instead of resuming.
        pc.release();
        assertFalse(pc.isPlaying());
        assertEquals(Arrays.asList("loading true"), start(a)); // prepared again
    }

    @Test
    public void aSourceThatCannotBeOpenedReachesTheErrorListener() {
        List<String> events = start(new File(tmp.getRoot(), "missing.wav").getPath());
        advance(100);
        assertEquals(Arrays.asList("loading true", "error"), events);
        assertFalse(pc.isPlaying());
    }

    @Test
    public void longMediaSeeksAndReportsProgressInPerMille() throws Exception {
        List<String> events = start(wav(40 * 60, 100)); // 40 minutes: ms * 1000 is past the int range
        advance(100);
        // 900‰ of 2,400,000 ms is 2,160,000 ms, or 2160 s; after 500 ms more, the position
        // 2,160,500 still yields 900‰.
        pc.seekToProgress(900);
        advance(500);
        assertEquals("progress 900 2160", last(events));
    }
}
