/*
 * Feeds VadHelper a generated 16 kHz recording one second at a time and checks the begin and end
 * pairs it reports. Results are collected after each appendData call and once more after endData,
 * because a segment still open at the end is only reported after endData. The native library must
 * be loaded before the helper is built, and close ends the session.
 */
package com.iflytek.recinbox.sdk.vad;

import static org.junit.Assert.assertArrayEquals;

import com.iflytek.recinbox.sdk.aitalk.impl.AitalkConfig;
import com.iflytek.vad.JniVad;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The segment rule LybRecognizer splits its audio by, fed one second at a time as it does. */
@RunWith(RobolectricTestRunner.class)
public class VadHelperTest {

    /** 16 kHz 16-bit mono: a 440 Hz tone of the given amplitude, or silence. */
    static void pcm(ByteArrayOutputStream out, int ms, int amplitude) {
        // 16 samples per millisecond at 16 kHz, each written as two little-endian bytes.
        for (int i = 0; i < ms * 16; i++) {
            int s = (int) (amplitude * Math.sin(2 * Math.PI * 440 * i / 16000.0));
            out.write(s);
            out.write(s >> 8);
        }
    }

    @Test
    public void splitsAtSilenceWithMarginsAndCutsAtMaxSpeechLen() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pcm(out, 500, 0);
        pcm(out, 500, 8000);
        pcm(out, 50, 0);        // a pause shorter than the margin stays inside the segment
        pcm(out, 450, 8000);
        pcm(out, 1000, 200);    // quiet noise under the score threshold
        pcm(out, 12000, 8000);  // longer than maxspeechlen (10 s), still open at the end
        byte[] audio = out.toByteArray();

        // Loads the native VAD library; this must happen before the VadHelper is constructed
        // below.
        JniVad.loadLibrary();
        VadHelper vad = new VadHelper(RuntimeEnvironment.getApplication(),
                new AitalkConfig(RuntimeEnvironment.getApplication()));
        vad.startCommonRecorder();
        int[] segments = new int[0];
        // Each chunk is 32000 bytes, one second of audio, and the last chunk is shorter.
        for (int pos = 0; pos < audio.length; pos += 32000) {
            byte[] buffer = new byte[Math.min(32000, audio.length - pos)];
            System.arraycopy(audio, pos, buffer, 0, buffer.length);
            vad.appendData(buffer, buffer.length);
            segments = concat(segments, vad.getResult());
        }
        // endData closes the segment that is still open at the end of the audio, and the getResult
        // call after it collects that segment.
        vad.endData();
        segments = concat(segments, vad.getResult());
        vad.close();

        // 10 ms units: speech 50..149 padded by the 10-frame margin, then 250..1449 cut at 1000 frames
        assertArrayEquals(new int[] {40, 160, 240, 1240, 1240, 1450}, segments);
    }

    private static int[] concat(int[] a, int[] b) {
        int[] ret = new int[a.length + b.length];
        System.arraycopy(a, 0, ret, 0, a.length);
        System.arraycopy(b, 0, ret, a.length, b.length);
        return ret;
    }
}
