/*
 * Drives LybRecognizer's offline transcription with in-memory PCM and checks the results, the
 * error codes and the threads the recognizer uses. Pcm builds its audio from tone and silence
 * pieces and counts down latches when the recognizer opens or closes it, so a test can tell when
 * the worker has started or finished reading. Listener records callbacks, asserts that each one
 * runs on the main looper, and awaitFinish idles that looper until onFinish has arrived. setUp
 * points the order URL at a port nobody listens on and builds the recognizer from a generated
 * resource pack; tearDown destroys it after each test.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.speech.interfaces.IAudioInputStream;
import com.iflytek.recinbox.sdk.speech.interfaces.IRecognizeListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shadows.AitalkResPack;

/** Offline transcription as a host calls it: 16 kHz mono PCM in, one result per speech segment. */
@RunWith(RobolectricTestRunner.class)
public class LybRecognizerTest {

    private LybRecognizer recognizer;

    /** PCM held in memory; counts down opened and closed as the recognizer opens and closes it. */
    static class Pcm implements IAudioInputStream {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final CountDownLatch opened = new CountDownLatch(1);
        final CountDownLatch closed = new CountDownLatch(1);
        final int rate;
        final int channels;
        byte[] data;
        int pos;

        Pcm(int rate, int channels) {
            this.rate = rate;
            this.channels = channels;
        }

        /** A 440 Hz tone of the given amplitude (0: silence). */
        Pcm add(int ms, int amplitude) {
            // Writes ms * rate / 1000 * channels samples; 300 ms at 16 kHz mono is 4800 samples,
            // or 9600 bytes.
            for (int i = 0; i < ms * rate / 1000 * channels; i++) {
                // The integer division i / channels gives both samples of a stereo frame the same
                // value.
                int s = (int) (amplitude * Math.sin(2 * Math.PI * 440 * (i / channels) / rate));
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so these two writes
                // store each sample little-endian, low byte first.
                out.write(s);
                out.write(s >> 8);
            }
            // data is rebuilt from the whole buffer on every call, so chained add calls append to
            // one another.
            data = out.toByteArray();
            return this;
        }

        public void open() {
            opened.countDown();
        }

        public void close() {
            closed.countDown();
        }

        public int getDataLength() {
            return data.length;
        }

        public void seekTo(long bytes) {
            pos = (int) bytes;
        }

        public int readData(byte[] buffer, int offset, int length) {
            // n is clamped at 0, so a read at the end of the data, or past it after a seek,
            // returns 0 instead of failing in arraycopy.
            int n = Math.max(0, Math.min(length, data.length - pos));
            System.arraycopy(data, pos, buffer, offset, n);
            pos += n;
            return n;
        }

        public int getSampleRate() {
            return rate;
        }

        public int getChannels() {
            return channels;
        }
    }

    /** Records the callbacks, each of which must come on the main thread. */
    static class Listener implements IRecognizeListener {
        final List<String> results = new ArrayList<String>();
        final List<Bundle> params = new ArrayList<Bundle>();
        /**
         * Stays null until onFinish runs; awaitFinish loops on that null.
         */
        Integer finish;
        int starts;

        public void onStart(Bundle p) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            starts++;
        }

        public void onResult(Bundle p, String result) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            params.add(p);
            results.add(result);
        }

        public void onFinish(Bundle p, int errorCode) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            params.add(p);
            finish = errorCode;
        }

        /** Runs the main looper until onFinish, for at most 10 s. */
        int awaitFinish() throws InterruptedException {
            // onFinish is only delivered when the main looper is idled, so the loop idles, sleeps
            // and checks again until finish is set or 10 s pass.
            for (long end = System.currentTimeMillis() + 10000; null == finish && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertNotNull("onFinish", finish);
            return finish;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The order-service requests of the SDK start fail at once on a closed port.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        BliUrlConstant.LYB_ORDER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/do";
        closed.close();
        Context ctx = RuntimeEnvironment.getApplication();
        // The recognizer loads a resource pack that AitalkResPack.write creates in the cache
        // directory.
        recognizer = LybRecognizer.getInstance(ctx, AitalkResPack.write(new File(ctx.getCacheDir(), "pack.zip")));
    }

    @After
    public void tearDown() {
        recognizer.destroy();
    }

    @Test
    public void transcribesEachSpeechSegment() throws Exception {
        // The input is 300 ms of silence, a loud 1000 ms tone, 1000 ms of silence, a tone at half
        // that amplitude for 800 ms, and 500 ms of silence, 3.6 s in all.
        Pcm input = new Pcm(16000, 1).add(300, 0).add(1000, 8000).add(1000, 0).add(800, 4000).add(500, 0);
        Listener listener = new Listener();
        Bundle param = new Bundle();
        recognizer.startRecognize(input, listener, param);
        // the host's main thread is busy until the audio has been read through
        assertTrue(input.closed.await(20, TimeUnit.SECONDS));

        assertEquals(0, listener.awaitFinish());
        assertEquals(2, listener.results.size());
        // 10 ms units: each burst padded by the VAD's 100 ms margin
        JSONObject first = new JSONObject(listener.results.get(0));
        assertEquals(0, first.getInt("p"));
        // The first tone runs from 300 to 1300 ms, which is units 30..130; the 10-unit margin on
        // each side gives 20..140.
        assertEquals(20, first.getInt("b"));
        assertEquals(140, first.getInt("e"));
        JSONArray words = first.getJSONArray("result");
        assertEquals(1, words.length());
        // 1200 ms is (140 - 20) * 10.
        assertEquals("1200ms -16dB", words.getJSONObject(0).getString("w"));
        JSONObject second = new JSONObject(listener.results.get(1));
        assertEquals(1, second.getInt("p"));
        // The second tone runs from 2300 to 3100 ms, which is units 230..310, widened to 220..320
        // and so 1000 ms long. Halving the amplitude accounts for its level being about 6 dB lower
        // than the first.
        assertEquals(220, second.getInt("b"));
        assertEquals(320, second.getInt("e"));
        assertEquals("1000ms -22dB", second.getJSONArray("result").getJSONObject(0).getString("w"));
        // Every onResult and onFinish receives the very Bundle that was passed to startRecognize.
        for (Bundle p : listener.params) {
            assertSame(param, p);
        }
    }

    @Test
    public void wrongFormatBusyAndCancelEndWithTheirCodes() throws Exception {
        Listener narrow = new Listener();
        // Audio at 8 kHz, and below it 16 kHz stereo, both end with 824022; only 16 kHz mono is
        // transcribed.
        recognizer.startRecognize(new Pcm(8000, 1).add(500, 8000), narrow, null);
        assertEquals(824022, narrow.awaitFinish());
        Listener stereo = new Listener();
        recognizer.startRecognize(new Pcm(16000, 2).add(500, 8000), stereo, null);
        assertEquals(824022, stereo.awaitFinish());

        Pcm longInput = new Pcm(16000, 1);
        // Ten rounds of a 1.5 s tone and 0.5 s of silence make 20 s of audio, which would give ten
        // segments if it ran to the end.
        for (int i = 0; i < 10; i++) {
            longInput.add(1500, 8000).add(500, 0);
        }
        Listener running = new Listener();
        recognizer.startRecognize(longInput, running, null);
        // The latch confirms the first transcription has opened its input before the second start,
        // so that second start finds the recognizer busy (824020).
        assertTrue(longInput.opened.await(5, TimeUnit.SECONDS));
        Listener busy = new Listener();
        recognizer.startRecognize(new Pcm(16000, 1).add(500, 8000), busy, null);
        assertEquals(824020, busy.awaitFinish());

        recognizer.stopRecognize(running);
        // stopRecognize ends the running transcription with 824021. Fewer than ten results shows
        // that it stopped before the audio ran out.
        assertEquals(824021, running.awaitFinish());
        assertTrue(running.results.size() < 10);
        assertEquals("03.1002", recognizer.checkVersion());

        recognizer.destroy();
        // After destroy, the test waits up to 5 s for the worker threads named Record_Recognizer
        // and Aitalk4RunThread to end.
        for (long end = System.currentTimeMillis() + 5000; workers() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(0, workers());
    }

    @Test
    public void onStartComesOncePerTranscription() throws Exception {
        Listener listener = new Listener();
        recognizer.startRecognize(new Pcm(16000, 1).add(300, 0).add(500, 8000).add(300, 0), listener, null);
        assertEquals(0, listener.awaitFinish());
        assertEquals(1, listener.starts);
    }

    @Test
    public void nextTranscriptionStartsFromOnFinish() throws Exception {
        final Pcm next = new Pcm(16000, 1).add(300, 0).add(500, 8000).add(300, 0);
        final Listener second = new Listener();
        Listener first = new Listener() {
            @Override
            public void onFinish(Bundle p, int errorCode) {
                super.onFinish(p, errorCode);
                // The second transcription is started from inside the first one's onFinish
                // callback.
                recognizer.startRecognize(next, second, null);
            }
        };
        Pcm input = new Pcm(16000, 1).add(300, 0).add(500, 8000).add(300, 0);
        recognizer.startRecognize(input, first, null);
        assertTrue(input.opened.await(5, TimeUnit.SECONDS));
        // The worker's last step waits for the recognizer's lock, as a worker the system holds back
        // would; the main thread meanwhile runs what has been posted.
        synchronized (recognizer) {
            // The test holds the recognizer's monitor and waits until the worker is blocked on it,
            // then idles the main looper. This runs the first onFinish, and with it the second
            // startRecognize, before the first worker has finished its last step. The second run
            // must still succeed with one result.
            for (long end = System.currentTimeMillis() + 10000; !workerWaitsForLock() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, first.awaitFinish());
        assertEquals(0, second.awaitFinish());
        assertEquals(1, second.results.size());
    }

    /** Whether the recognizer's worker is blocked on a lock that this thread holds. */
    private static boolean workerWaitsForLock() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // getThreadInfo returns null for a thread that has already ended; that case is checked
            // before the lock owner is read.
            ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(t.getId());
            if ("Record_Recognizer".equals(t.getName()) && null != info
                    && info.getLockOwnerId() == Thread.currentThread().getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts live threads with the two worker names; destroy is expected to bring this count to
     * zero.
     */
    private static int workers() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && ("Record_Recognizer".equals(t.getName()) || "Aitalk4RunThread".equals(t.getName()))) {
                n++;
            }
        }
        return n;
    }
}
