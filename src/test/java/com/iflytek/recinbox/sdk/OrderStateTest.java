/*
 * Runs IflytekLybClient.requestOrderState and the upload helper against a LocalServer started once
 * for the class through OrderRuns. Each test logs in with its own id, so sessions and orders on
 * the shared server do not mix. Results come through listener callbacks that need the main looper
 * idled; States.await and the polling loops do this with a 5 s limit. The tests cover lookup by
 * path and of all orders, session expiry, a missing session key, and recovery after a failed
 * upload.
 */
package com.iflytek.recinbox.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.h5helper.RecordInfo;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationParamsPackage;
import com.iflytek.recinbox.sdk.operation.OperationUploadHelper;
import com.iflytek.recinbox.sdk.operation.UploadFileResultInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;
import localserver.OrderRuns;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** requestOrderState against the order-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderStateTest {

    private static LocalServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once and shared by all tests; the class-level hooks tie its life to this class.
        server = OrderRuns.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void statesOfUploadedRecordings() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IflytekLybClient client = new IflytekLybClient(activity);
        OrderRuns.login(server, activity, "13900000011");
        File first = OrderRuns.recording(activity, "first.pcm", 40000);
        File second = OrderRuns.recording(activity, "second.pcm", 1000);
        String firstId = OrderRuns.upload(activity, first);
        String secondId = OrderRuns.upload(activity, second);
        // The server must hold exactly the bytes of the first recording under its order id.
        assertArrayEquals(Files.readAllBytes(first.toPath()), server.orders.orderData(firstId));

        States states = new States();
        // Passing a path narrows the result to that file's single order, whose state is "1" here.
        client.requestOrderState(first.getPath(), states);
        List<Order> orders = states.await();
        assertEquals(1, orders.size());
        assertEquals(first.getPath(), orders.get(0).getFilepath());
        assertEquals(firstId, orders.get(0).getOrderId());
        assertEquals("1", orders.get(0).getOrderState());

        // Without a path, every order of the account comes back; keying them by path gives two
        // entries, one per upload.
        client.requestOrderState(states);
        Map<String, String> ids = new HashMap<String, String>();
        for (Order order : states.await()) {
            ids.put(order.getFilepath(), order.getOrderId());
        }
        assertEquals(2, ids.size());
        assertEquals(secondId, ids.get(second.getPath()));
    }

    @Test
    public void expiredSessionLogsOut() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IflytekLybClient client = new IflytekLybClient(activity);
        OrderRuns.login(server, activity, "13900000012");
        // The server marks the current sid as expired; the next request then finds the session
        // gone.
        assertTrue(server.orders.expireSession(AccountManager.getInstance(activity).getSid()));
        States states = new States();
        client.requestOrderState(states);
        long deadline = System.currentTimeMillis() + 5000;
        // The client logs itself out after the expired-session reply; the loop waits up to 5 s for
        // that.
        while (client.isLogin() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse(client.isLogin());
        // One more idle lets a late callback arrive; the listener must still have received
        // nothing.
        ShadowLooper.idleMainLooper();
        assertEquals(null, states.code);
    }

    @Test
    public void requestWithoutSessionKeyFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IflytekLybClient client = new IflytekLybClient(activity);
        OrderRuns.login(server, activity, "13900000013");
        // Logout removes the session key, so the next request fails before any order data comes
        // back.
        client.logout();
        States states = new States();
        client.requestOrderState(states);
        long deadline = System.currentTimeMillis() + 5000;
        while (null == states.code && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // The failure is reported through the listener with code "100001" rather than a success
        // code.
        assertEquals("100001", states.code);
    }

    @Test
    public void recordWithoutFileFailsAndTheNextUploadRuns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IflytekLybClient(activity);
        OrderRuns.login(server, activity, "13900000014");
        final List<Integer> errors = new ArrayList<Integer>();
        OperationUploadHelper helper = OperationUploadHelper.getInstance(activity);
        helper.setListener(new IOperationPaymentListener() {
            public void onResult(int error, IOperationResult result, long id, int type) {
                errors.add(error);
            }

            public void onProgress(int progress) {
            }
        });
        RecordInfo record = new RecordInfo();
        // A record without a file path is refused at once with -1.
        assertEquals(-1, helper.startUploadFile(new UploadFileResultInfo(),
                OperationParamsPackage.getInstance().getUploadParams(record, "", "0", "0"), record, null));
        record.setFilePath(new File(activity.getFilesDir(), "missing.pcm").getPath());
        // A path to a file that does not exist reaches the listener as exactly one error, 801812.
        helper.startUploadFile(new UploadFileResultInfo(), null, record, null);
        assertEquals(Arrays.asList(801812), errors);

        File file = OrderRuns.recording(activity, "after.pcm", 1000);
        // A normal upload still succeeds afterwards, so the failed attempts leave the helper
        // usable.
        assertArrayEquals(Files.readAllBytes(file.toPath()), server.orders.orderData(OrderRuns.upload(activity, file)));
    }

    /**
     * Listener that stores the latest code and orders. await polls for up to 5 s, requires success
     * code "000000" and a non-null list, and then resets the code to null so the same object can
     * wait for the next request.
     */
    private static class States implements OrderStateResultListener {
        String code;
        List<Order> orders;

        public void onResult(String retCode, String retDesc, List<Order> orderList) {
            code = retCode;
            orders = orderList;
        }

        List<Order> await() throws InterruptedException {
            long deadline = System.currentTimeMillis() + 5000;
            while (null == code && System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(20);
            }
            assertEquals("000000", code);
            assertNotNull(orders);
            // Clearing the code is what lets the second await in the same test wait for a new
            // reply instead of returning the old one.
            code = null;
            return orders;
        }
    }
}
