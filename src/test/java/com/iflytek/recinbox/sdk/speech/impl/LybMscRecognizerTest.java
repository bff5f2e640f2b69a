/*
 * Drives LybMscRecognizer the way a host would: begin with a sample rate, feed PCM blocks, then
 * stop or abort. The listener puts "partial", "final" and "error" strings into a blocking queue.
 * The test polls that queue with timeouts, because the engine answers from its own thread. setUp
 * sets the id and initializes the shared instance, and tearDown releases it. The last test uses
 * MscRecognizer directly to show it can be initialized again after uninitialize.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.os.Bundle;

import com.iflytek.base.speech.impl.MscRecognizer;
import com.iflytek.msc.Config.AppConfig;
import com.iflytek.msc.Config.SpeechConfig;
import com.iflytek.msc.interfaces.IMscListener;
import com.iflytek.recinbox.sdk.speech.interfaces.IMscRecognitionListener;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Online recognition cycles as a host drives them; results come from the engine's own thread. */
@RunWith(RobolectricTestRunner.class)
public class LybMscRecognizerTest {

    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private LybMscRecognizer mRecognizer;

    @Before
    public void setUp() {
        LybMscRecognizer.setMscId("lybtest");
        mRecognizer = LybMscRecognizer.getInstance(RuntimeEnvironment.getApplication());
        mRecognizer.setMscRecognitionListener(new IMscRecognitionListener() {
            @Override
            public void onError(int errorCode) {
                mEvents.add("error " + errorCode);
            }

            @Override
            public void onResults(String results) {
                mEvents.add("final " + results);
            }

            @Override
            public void onPartialResults(String results) {
                mEvents.add("partial " + results);
            }
        });
        mRecognizer.initialize();
    }

    @After
    public void tearDown() {
        mRecognizer.release();
    }

    /** Three 3200-byte blocks of 16-bit PCM, then the end of audio. */
    private void recognize(MscSampleRate rate, long msPerBlock) throws InterruptedException {
        mRecognizer.beginRecognize(rate);
        for (int i = 0; i < 3; i++) {
            // A 3200-byte block of 16-bit PCM is 1600 samples: 100 ms at 16 kHz or 200 ms at 8
            // kHz, which are the msPerBlock values the tests pass.
            mRecognizer.putRecordData(new byte[3200]);
        }
        mRecognizer.stopRecognize();
        // Each block yields one partial with running totals; at 8 kHz the second partial reads
        // 6400 bytes and 400 ms.
        for (int i = 1; i <= 3; i++) {
            assertEquals("partial {\"index\":" + i + ",\"last\":false,\"bytes\":" + 3200 * i
                    + ",\"duration\":" + msPerBlock * i + "}", mEvents.poll(5, TimeUnit.SECONDS));
        }
        // The final result comes as a fourth index, marked last, and adds no bytes.
        assertEquals("final {\"index\":4,\"last\":true,\"bytes\":9600,\"duration\":" + msPerBlock * 3 + "}",
                mEvents.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void recognizes16k() throws Exception {
        recognize(MscSampleRate.SAMPLE_RATE_16K, 100);
    }

    @Test
    public void recognizes8k() throws Exception {
        recognize(MscSampleRate.SAMPLE_RATE_8K, 200);
    }

    @Test
    public void abortEndsTheSessionWithoutAFinalResult() throws Exception {
        mRecognizer.beginRecognize(MscSampleRate.SAMPLE_RATE_16K);
        mRecognizer.putRecordData(new byte[3200]);
        // After the abort, the extra block and the stop must produce no final or error event;
        // partials for the first block may still arrive.
        mRecognizer.abortRecognize();
        mRecognizer.putRecordData(new byte[3200]);
        mRecognizer.stopRecognize();
        String event;
        // Drains the queue until a whole second passes with no event.
        while ((event = mEvents.poll(1, TimeUnit.SECONDS)) != null) {
            assertFalse(event, event.startsWith("final") || event.startsWith("error"));
        }
    }

    @Test
    public void beginWithoutSampleRateThrows() {
        try {
            mRecognizer.beginRecognize(null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("sample rate incorrect", e.getMessage());
        }
    }

    @Test
    public void initializesAgainAfterUninitialize() throws Exception {
        final BlockingQueue<Boolean> inits = new LinkedBlockingQueue<Boolean>();
        // This listener only records whether each initialize succeeded.
        MscRecognizer msc = new MscRecognizer(RuntimeEnvironment.getApplication(), new IMscListener() {
            public void onResult(byte[] recData, Bundle recBundle, boolean isLast) {
            }

            public void onError(int errorCode, Bundle recBundle) {
            }

            public void onSessionBegin(char[] recMD) {
            }

            public void onInitFinish(boolean back, String sessionId) {
                inits.add(back);
            }
        }, new SpeechConfig(new AppConfig(RuntimeEnvironment.getApplication()), "lybtest", ""));
        msc.initialize("again", "lybtest");
        assertEquals(Boolean.TRUE, inits.poll(5, TimeUnit.SECONDS));
        // After uninitialize, a second initialize with the same arguments must again report
        // success to onInitFinish.
        msc.uninitialize();
        msc.initialize("again", "lybtest");
        assertEquals(Boolean.TRUE, inits.poll(5, TimeUnit.SECONDS));
        msc.uninitialize();
    }
}
