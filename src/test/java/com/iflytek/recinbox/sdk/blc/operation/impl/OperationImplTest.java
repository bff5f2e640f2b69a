/*
 * Runs OperationImpl against an operation server that is started fresh for every test and stopped
 * after it. setUp gives the operation an HttpContext that supplies only the application context,
 * with null host and credentials. It also gives a listener that queues each result as {code,
 * result, id, cmd}. next takes these results one at a time with a five-second limit, and the test
 * checks that each request's id comes back with its result and that the service's answer decides
 * isSuccessful.
 */
package com.iflytek.recinbox.sdk.blc.operation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.iflytek.recinbox.sdk.blc.operation.interfaces.IOperationListener;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.operation.BasicInfo;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.system.Environment;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;
import localserver.OperationService;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The BLC operation client against the operation service stand-in: gzipped, XOR'd XML both ways. */
@RunWith(RobolectricTestRunner.class)
public class OperationImplTest {

    private LocalServer mServer;
    /**
     * A blocking queue because results arrive asynchronously and next must wait for each one.
     */
    private final LinkedBlockingQueue<Object[]> mResults = new LinkedBlockingQueue<Object[]>();
    private OperationImpl mOperation;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        final Context ctx = RuntimeEnvironment.getApplication();
        HttpContext context = new HttpContext() {
            public Context getContext() {
                return ctx;
            }

            public HttpHost getHttpHost() {
                return null;
            }

            public UsernamePasswordCredentials getUserPasswordCred() {
                return null;
            }
        };
        mOperation = new OperationImpl(new IOperationListener() {
            public void onResult(int code, IOperationResult result, long id, int cmd) {
                mResults.add(new Object[] {code, result, id, cmd});
            }
        }, context, Environment.createInstance(ctx, "aid").getAppConfig(),
                mServer.baseUrl() + OperationService.PATH);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void smsCodeGoesToTheOutboxAndARefusedPhoneIsUnsuccessful() throws Exception {
        // The returned id pairs the request with its result; 2005 and 1016 are the cmd values the
        // listener reports for getSmsCode and getModelConfig.
        long id = mOperation.getSmsCode("13800000000");
        Object[] r = next();
        assertEquals(0, r[0]);
        assertTrue(((BasicInfo) r[1]).isSuccessful());
        assertEquals(id, r[2]);
        assertEquals(2005, r[3]);
        assertNotNull(mServer.outbox.get("13800000000"));

        // A seven-digit phone is refused: the code is still 0 but BasicInfo is unsuccessful, and
        // the outbox keeps only the first code.
        mOperation.getSmsCode("1380000");
        r = next();
        assertEquals(0, r[0]);
        assertFalse(((BasicInfo) r[1]).isSuccessful());
        assertEquals(1, mServer.outbox.size());

        id = mOperation.getModelConfig();
        r = next();
        assertEquals(0, r[0]);
        assertTrue(((BasicInfo) r[1]).isSuccessful());
        assertEquals(id, r[2]);
        assertEquals(1016, r[3]);

        // a long config answer unzips to many times its size
        mServer.operation.putConfig("0", "2006", Collections.singletonMap("words", new String(new char[20000]).replace('\0', 'a')));
        mOperation.getModelConfig();
        assertTrue(((BasicInfo) next()[1]).isSuccessful());
    }

    private Object[] next() throws InterruptedException {
        Object[] r = mResults.poll(5, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }
}
