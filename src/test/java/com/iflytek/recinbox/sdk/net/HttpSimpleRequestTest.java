/*
 * Checks HttpSimpleRequest's post path against a loopback HttpServer. A 200 reply with a
 * Content-Length gives its body to onResult. A 404 gives its status to onError, and a reply with
 * no Content-Length gives a fixed error code. A cancelled request reports nothing at all. The
 * handler records the Session-Id header and the body into mReceived, then answers by path: "/gone"
 * with 404, "/missing" without a length, and "/slow" only after mRelease is counted down. Recorder
 * turns the listener calls into fields plus a latch that the tests wait on.
 */
package com.iflytek.recinbox.sdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP rules under every order-service and key-client request, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class HttpSimpleRequestTest {

    private HttpServer mServer;
    /**
     * Written on the server thread and read on the test thread; it also tells the cancel test that
     * the request has reached the server.
     */
    private volatile String mReceived;
    /**
     * Holds back the "/slow" reply. It is counted down in the test, and again in tearDown, so a
     * waiting handler is freed before the server stops.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    private final Recorder mRecorder = new Recorder();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                mReceived = exchange.getRequestHeaders().getFirst("Session-Id") + ":"
                        + new String(readAll(exchange), "UTF-8");
                String path = exchange.getRequestURI().getPath();
                byte[] body = "hello".getBytes("UTF-8");
                if (path.equals("/missing")) {
                    // A length of 0 makes the JDK server use chunked encoding, so the reply has no
                    // Content-Length.
                    exchange.sendResponseHeaders(200, 0); // chunked: no Content-Length
                } else if (path.equals("/slow")) {
                    await(mRelease);
                    exchange.sendResponseHeaders(200, body.length);
                } else {
                    exchange.sendResponseHeaders(path.equals("/gone") ? 404 : 200, body.length);
                }
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Frees a "/slow" handler that may still be waiting, so stopping the server does not hang
        // on it for five seconds.
        mRelease.countDown();
        mServer.stop(0);
    }

    @Test
    public void okWithExactLengthIsResultAndOtherRepliesAreErrors() throws Exception {
        // Type 7 is only carried on the request and handed back through getType.
        HttpSimpleRequest request = post("/ok", 7);
        assertTrue(mRecorder.done.await(5, TimeUnit.SECONDS));
        assertArrayEquals("hello".getBytes("UTF-8"), mRecorder.result);
        assertEquals(request, mRecorder.request);
        assertEquals(7, mRecorder.request.getType());
        // Progress is "current/max", so 5/5 covers the five bytes of "hello".
        assertEquals("5/5", mRecorder.progress);
        // "s1" is the header set in post(), and "body" is its payload.
        assertEquals("s1:body", mReceived);

        assertEquals(404, errorOf("/gone"));
        // A reply without a Content-Length gives 801703, while the 404 comes through as its HTTP
        // status.
        assertEquals(801703, errorOf("/missing"));
    }

    @Test
    public void cancelReportsNothing() throws Exception {
        HttpSimpleRequest request = post("/slow", 1);
        long deadline = System.currentTimeMillis() + 5000;
        // Waits until the handler holds the request, so cancel lands while the server is still
        // withholding the reply.
        while (mReceived == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        request.cancel();
        mRelease.countDown();
        // mHttpClients is the request's worker thread, and it must end within five seconds of
        // cancel.
        request.mHttpClients.join(5000);
        assertTrue(!request.mHttpClients.isAlive());
        // The latch still at 1 means neither onResult nor onError ran, even though the server
        // answered once it was released.
        assertEquals(1, mRecorder.done.getCount());
        assertNull(mRecorder.result);
    }

    private int errorOf(String path) throws Exception {
        // Each error call gets its own Recorder and latch, kept apart from mRecorder.
        Recorder recorder = new Recorder();
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(2, 2, true, context(), null);
        request.setOnHttpRequestListener(recorder);
        request.post(url(path), "x".getBytes("UTF-8"));
        assertTrue(recorder.done.await(5, TimeUnit.SECONDS));
        assertNull(recorder.result);
        return recorder.error;
    }

    private HttpSimpleRequest post(String path, int type) throws Exception {
        HttpSimpleRequest request = HttpRequestFactory.newSimpleRequestInstance(1, type, true, context(), null);
        request.setOnHttpRequestListener(mRecorder);
        request.post(url(path), "body".getBytes("UTF-8"), Collections.singletonMap("Session-Id", "s1"));
        return request;
    }

    private String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    private static HttpContext context() {
        // Only the context matters here: both the proxy host and the credentials come back null.
        return new HttpContext() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public HttpHost getHttpHost() {
                return null;
            }

            @Override
            public UsernamePasswordCredentials getUserPasswordCred() {
                return null;
            }
        };
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        while ((len = exchange.getRequestBody().read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag on the server thread instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * onResult and onError each count down done once and keep the request they were given;
     * onRequestProgress only keeps the latest "current/max".
     */
    private static class Recorder implements OnHttpRequestListener {
        final CountDownLatch done = new CountDownLatch(1);
        volatile byte[] result;
        volatile int error;
        volatile String progress;
        volatile HttpSimpleRequest request;

        @Override
        public void onResult(byte[] content, HttpSimpleRequest r) {
            result = content;
            request = r;
            done.countDown();
        }

        @Override
        public void onError(int code, String desc, HttpSimpleRequest r) {
            error = code;
            request = r;
            done.countDown();
        }

        @Override
        public void onRequestProgress(int max, int current) {
            progress = current + "/" + max;
        }
    }
}
