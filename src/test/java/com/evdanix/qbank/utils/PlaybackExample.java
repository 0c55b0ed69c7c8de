/*
 * Writes a two-second silent recording, starts it with listeners that print each callback, and
 * lets it play to the end before releasing the player and deleting the file. Time here is real:
 * the loop sleeps and then runs the main looper, and no test scheduler is installed.
 */
package com.evdanix.qbank.utils;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** README example: the question bank's PlaybackController plays a two-second recording to its end. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackExample {
    @Test
    public void play() throws Exception {
        File recording = File.createTempFile("answer", ".wav");
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // 16000 frames at 8000 per second is two seconds; at 2 bytes per 16-bit mono frame that is
        // 32000 bytes.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[32000]), format, 16000),
                AudioFileFormat.Type.WAVE, recording);
        PlaybackController player = PlaybackController.getInstance();
        player.startPlayback(recording.getPath(),
                (progress, seconds) -> System.out.println("progress " + progress + "‰, " + seconds + " s"),
                (p, loading) -> System.out.println("loading " + loading),
                p -> System.out.println("completed"),
                (p, io, error) -> System.out.println("error " + io + " " + error));
        // 30 rounds of 100 ms give about 3 s, which is past the recording's 2 s, so completion can
        // be printed.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        player.release();
        recording.delete();
    }
}
