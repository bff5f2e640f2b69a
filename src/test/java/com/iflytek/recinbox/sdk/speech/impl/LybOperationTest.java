/*
 * Runs LybOperation's cloud transcription calls against a LocalServer and checks the listener
 * callbacks they produce. setUp points the order URL and the operation's base URL at the fresh
 * server, writes an all-zero PCM file of 400000 bytes, and records each callback as one string in
 * mEvents. Each test calls generateId, upload, getResult or cancel, then polls mEvents through
 * await, which idles the Robolectric main looper so that posted callbacks can run. The helpers
 * chain the calls in the order the service needs: an id first, then an upload under that id, then
 * the result for the same id.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.speech.interfaces.IOperationListener;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Cloud transcription requests against the local transcription service; callbacks on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class LybOperationTest {

    /**
     * Every callback as a formatted string in arrival order, such as "id 0 <id>" or "uploaded 0";
     * await matches entries by prefix.
     */
    private final List<String> mEvents = new ArrayList<String>();
    private LocalServer mServer;
    private LybOperation mOperation;
    private File mAudio;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        // LYB_ORDER_URL is a static field, so each test sets it to the port of its own newly
        // started server.
        BliUrlConstant.LYB_ORDER_URL = mServer.baseUrl() + "/OrderService/do";
        mOperation = new LybOperation(RuntimeEnvironment.getApplication(), new IOperationListener() {
            @Override
            public void onGenerateId(int errorCode, String strId) {
                mEvents.add("id " + errorCode + " " + strId);
            }

            @Override
            public void onUploadFinish(int errorCode) {
                mEvents.add("uploaded " + errorCode);
            }

            @Override
            public void onUploadProgress(long cur, long total) {
                mEvents.add("progress " + cur + "/" + total);
            }

            @Override
            public void onGetResult(int errorCode, String strResult) {
                mEvents.add("result " + errorCode + " " + strResult);
            }
        });
        mOperation.setBaseUrl(mServer.baseUrl() + "/transcription/");
        // 12.5 s of 16 kHz 16-bit mono PCM
        mAudio = File.createTempFile("audio", ".pcm");
        FileOutputStream out = new FileOutputStream(mAudio);
        out.write(new byte[400000]);
        out.close();
        // a device has been up for more than the 500 ms between progress reports
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        mServer.stop();
        mAudio.delete();
    }

    /** Idles the main looper until an event with this prefix arrives, and returns it. */
    private String await(String prefix) throws InterruptedException {
        // Polls for up to 5 s of wall-clock time, idling the main looper before each scan. The
        // first event with the prefix is returned, so for "progress " this is the earliest report.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : mEvents) {
                if (event.startsWith(prefix)) {
                    return event;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + mEvents);
    }

    private String generateId() throws InterruptedException {
        mOperation.generateId();
        // For "id 0 abc" the substring drops "id " to leave "0 abc". The assert requires error
        // code 0, and the second substring then leaves just "abc".
        String id = await("id ").substring(3);
        assertTrue(id, id.startsWith("0 "));
        return id.substring(2);
    }

    private void upload(String id) throws InterruptedException {
        mOperation.upload(mAudio.getPath(), id);
        assertEquals("uploaded 0", await("uploaded "));
    }

    @Test
    public void generateIdGivesANewId() throws Exception {
        String id = generateId();
        assertTrue(id, id.matches("[0-9a-f]{32}"));
    }

    @Test
    public void uploadReportsProgressThenFinishes() throws Exception {
        upload(generateId());
        String progress = await("progress ");
        // The total in each progress report is the size of the whole file, 400000 bytes.
        assertTrue(progress, progress.endsWith("/400000"));
        // Progress must be reported before the finish callback.
        assertTrue(mEvents.toString(), mEvents.indexOf(progress) < mEvents.indexOf("uploaded 0"));
    }

    @Test
    public void getResultGivesSegmentsOfTheUploadedAudio() throws Exception {
        String id = generateId();
        upload(id);
        mOperation.getResult(id);
        // At 32 bytes per ms, the 400000 bytes are split into a 320000-byte segment of 10000 ms
        // and an 80000-byte segment of 2500 ms. b and e count 10 ms units, so 0..1000 and
        // 1000..1250 cover 12.5 s end to end.
        assertEquals("result 0 [{\"p\":0,\"b\":0,\"e\":1000,\"w\":\"320000 bytes, 10000 ms\"},"
                + "{\"p\":1,\"b\":1000,\"e\":1250,\"w\":\"80000 bytes, 2500 ms\"}]", await("result "));
    }

    @Test
    public void getResultOfAnUnknownIdGivesItsErrorCode() throws Exception {
        mOperation.getResult("unknown");
        // An id the server never issued yields error code 300001 and a null result.
        assertEquals("result 300001 null", await("result "));
    }

    @Test
    public void cancelDuringUploadGivesRequestCancel() throws Exception {
        String id = generateId();
        mOperation.upload(mAudio.getPath(), id);
        // Cancel is called before the main looper is idled, while the upload is still under way;
        // its finish then carries 824031.
        mOperation.cancel();
        assertEquals("uploaded 824031", await("uploaded "));
    }
}
