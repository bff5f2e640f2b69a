/*
 * Runs the key client's order, audio and upload calls against the LocalServer key-client service
 * and checks what reaches the listeners. Every listener callback appends an "action result" or
 * "progress n/total" string to mEvents. await() idles the main looper and takes the first
 * non-progress entry; content() parses that entry's JSON and asserts the success status. Tests
 * that need an audio call newAudio, which first creates an order and then an audio under it, using
 * the ids from those replies. The server starts in the first setUp and stops in @AfterClass.
 */
package com.iflytek.recinbox.sdk.keyclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import localserver.KeyClientService;
import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Key-client jobs against the local key-client service. The SDK keeps its request and upload parts
 * in singletons bound to DKH_BASE_URL at first use, so the class shares one server.
 */
@RunWith(RobolectricTestRunner.class)
public class IflytekKeyClientTest {

    /**
     * SESSION with SECRET is the account registered on the server, so clients built with both are
     * accepted; tests build clients with other secrets to provoke failures.
     */
    private static final String SESSION = "session-1";
    private static final String SECRET = "MDLvPcS7Lhv6ZTFgE7GzHw==";
    /**
     * CODE is passed as the code argument of every client call.
     */
    private static final String CODE = "code-1";

    private static LocalServer sServer;

    /** Every listener result and progress, in arrival order. */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private final Application mApp = RuntimeEnvironment.getApplication();
    private IflytekKeyClient mClient;

    private final IKeyClientListener mListener = new IKeyClientListener() {
        @Override
        public void onResult(String action, String result) {
            mEvents.add(action + " " + result);
        }
    };

    private final IKeyClientUploadListener mUploadListener = new IKeyClientUploadListener() {
        @Override
        public void onProgress(long totalLength, long length) {
            mEvents.add("progress " + length + "/" + totalLength);
        }

        @Override
        public void onResult(String action, String result) {
            mEvents.add(action + " " + result);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Only the first test starts the server and rebinds DKH_BASE_URL; later tests reuse it,
        // because the SDK's singletons keep the URL they saw at first use.
        if (sServer == null) {
            sServer = LocalServer.start();
            sServer.keyClient.addAccount(SESSION, SECRET);
            BliUrlConstant.DKH_BASE_URL = sServer.baseUrl() + KeyClientService.PATH;
        }
        // Each test gets a fresh client; tests that swap mClient for a failing client restore it
        // the same way.
        mClient = new IflytekKeyClient(mApp, SESSION, SECRET);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** Idles the main looper until a result (not a progress) arrives; returns its "code json". */
    private String await() throws InterruptedException {
        // Polls for five seconds. Idling the main looper first runs any callbacks queued there
        // before the list is checked.
        long deadline = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            synchronized (mEvents) {
                // Progress entries are skipped and left in place, so later assertions can still
                // inspect them; only the first result is removed and returned.
                for (int i = 0; i < mEvents.size(); i++) {
                    if (!mEvents.get(i).startsWith("progress")) {
                        return mEvents.remove(i);
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result, events: " + mEvents);
    }

    /** The service's JSON content of a "000000" answer. */
    private JSONObject content() throws Exception {
        String result = await();
        assertTrue(result, result.startsWith("000000 "));
        // Index 7 skips "000000 ", which is six digits and a space.
        JSONObject json = new JSONObject(result.substring(7));
        assertEquals(result, "000000", json.getString("status"));
        return json.getJSONObject("content");
    }

    private long newAudio(String name, long size) throws Exception {
        // createOrder's reply supplies the orderId, and createAudio under that order supplies the
        // audioId that uploads target.
        mClient.createOrder("order", "desc", null, null, null, CODE, mListener);
        String orderId = content().getString("orderId");
        mClient.createAudio(orderId, name, size, 1000, CODE, mListener);
        return content().getLong("audioId");
    }

    private static File file(int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(data);
        File f = File.createTempFile("audio", ".pcm");
        f.deleteOnExit();
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    @Test
    public void orderCallsGetTheServiceJsonAndItsIds() throws Exception {
        // The reply echoes the order name and carries the new orderId that every later call in
        // this test uses.
        mClient.createOrder("meeting", "weekly", "{}", "2030-01-01", null, CODE, mListener);
        JSONObject order = content();
        String orderId = order.getString("orderId");
        assertEquals("meeting", order.getString("orderName"));
        assertEquals(1, order.getInt("orderType"));

        mClient.getOrder(orderId, CODE, mListener);
        assertEquals("weekly", content().getString("description"));
        // getOrders takes parallel arrays, one code per order id.
        mClient.getOrders(new String[] {orderId}, new String[] {CODE}, mListener);
        assertEquals(orderId, content().getJSONArray("orders").getJSONObject(0).getString("orderId"));

        mClient.createAudio(orderId, "a.pcm", 32000, 1000, CODE, mListener);
        long audioId = content().getLong("audioId");
        mClient.getAudio(audioId, CODE, mListener);
        JSONObject audio = content();
        assertEquals("a.pcm", audio.getString("fileName"));
        assertEquals(32000, audio.getLong("fileSize"));

        mClient.submitOrder(orderId, CODE, mListener);
        assertEquals(KeyClientService.ORDER_SUBMITTED, content().getInt("orderStatus"));
        mClient.getOrderResult(orderId, CODE, mListener);
        JSONObject result = content().getJSONArray("results").getJSONObject(0);
        assertEquals(audioId, result.getLong("audioId"));
        // Nothing was uploaded for this audio; the expected text pairs 0 bytes with the 1000 ms
        // passed to createAudio.
        assertEquals("a.pcm: 0 bytes, 1000 ms", result.getString("text"));
    }

    @Test
    public void uploadFileSendsBlocksInAChainPlainAndEncrypted() throws Exception {
        File f = file(40000);
        // The same 40000-byte file is sent plain (0) and then encrypted (1), each time to a new
        // audio; both times the server's stored bytes must equal the file.
        for (int encrypt = 0; encrypt <= 1; encrypt++) {
            long audioId = newAudio("b.pcm", f.length());
            mClient.uploadFile(audioId, f.getPath(), encrypt, CODE, mUploadListener);
            assertEquals("000000 upload complete", await());
            // progress for every chunk of every block, ending with the whole file
            assertTrue(mEvents.toString(), mEvents.size() > 4 && mEvents.contains("progress 40000/40000"));
            assertArrayEquals(Files.readAllBytes(f.toPath()), sServer.keyClient.uploadedBytes(audioId));
            // Clearing here keeps the first pass's progress entries out of the second pass's
            // checks.
            mEvents.clear();
        }
    }

    @Test
    public void uploadBlockSendsOneBlockAndHandsOnTheReply() throws Exception {
        long audioId = newAudio("c.pcm", 100);
        byte[] block = new byte[100];
        // A single 100-byte block that matches the size declared in newAudio. The listener
        // receives the service's whole reply JSON after the code and a space.
        mClient.uploadBlock(block, audioId, 0, 1, 1, 100, 0, CODE, mUploadListener);
        // substring(7) drops the code without checking it, so the descInfo assertion carries the
        // success check.
        JSONObject reply = new JSONObject(await().substring(7));
        assertEquals("upload complete", reply.getString("descInfo"));
        assertEquals(100, reply.getJSONObject("content").getLong("uploadedSize"));
        assertArrayEquals(block, sServer.keyClient.uploadedBytes(audioId));
    }

    @Test
    public void emptyOrMissingFileFailsAndTheNextUploadStillRuns() throws Exception {
        long audioId = newAudio("d.pcm", 5000);
        // An empty path only shows this toast.
        mClient.uploadFile(audioId, "", 0, CODE, mUploadListener);
        assertEquals("file is empty", ShadowToast.getTextOfLatestToast());
        mClient.uploadFile(audioId, new File(mApp.getFilesDir(), "missing.pcm").getPath(), 0, CODE, mUploadListener);
        // the empty path calls nothing: the first result is the missing file's
        assertEquals("100001 音频文件不存在", await());

        // After two failed uploads the same audio still accepts a full upload, so a failure leaves
        // nothing behind that blocks the next attempt.
        File f = file(5000);
        mClient.uploadFile(audioId, f.getPath(), 0, CODE, mUploadListener);
        assertEquals("000000 upload complete", await());
        assertArrayEquals(Files.readAllBytes(f.toPath()), sServer.keyClient.uploadedBytes(audioId));
    }

    @Test
    public void wrongSecretFailsAndTheNextCallWorks() throws Exception {
        // A client with a different secret for the same session: the server rejects its request,
        // and the listener gets 100001 with "request error".
        new IflytekKeyClient(mApp, SESSION, "ZmVkY2JhOTg3NjU0MzIxMA==")
                .createOrder("order", null, null, null, null, CODE, mListener);
        assertEquals("100001 request error", await());
        // Rebuilding the client with the right secret shows that the failed call does not spoil
        // the next one.
        mClient = new IflytekKeyClient(mApp, SESSION, SECRET);
        mClient.createOrder("order", null, null, null, null, CODE, mListener);
        assertEquals("order", content().getString("orderName"));

        long audioId = newAudio("e.pcm", 3000);
        File f = file(3000);
        // An upload from a client with a third secret fails. Only its 100001 prefix is checked,
        // and the retry with the right secret must still complete.
        new IflytekKeyClient(mApp, SESSION, "c2hvcnQ=").uploadFile(audioId, f.getPath(), 0, CODE, mUploadListener);
        assertTrue(await().startsWith("100001 "));
        mClient = new IflytekKeyClient(mApp, SESSION, SECRET);
        mClient.uploadFile(audioId, f.getPath(), 0, CODE, mUploadListener);
        assertEquals("000000 upload complete", await());
    }
}
