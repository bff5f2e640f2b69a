/*
 * Test helpers meant to be called in this order: start points the SDK's static order URL and
 * payment key at a fresh LocalServer; login runs AccountManager through the verification-code
 * flow, using the code the server put in its outbox; recording writes a file of seeded random
 * bytes; upload repeats helper calls until the server reports the whole file received. The statics
 * set by start are shared by every later SDK call, so start must come first.
 */
package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.h5helper.RecordInfo;
import com.iflytek.recinbox.sdk.net.ProgressCallback;
import com.iflytek.recinbox.sdk.operation.IOperationPaymentListener;
import com.iflytek.recinbox.sdk.operation.IOperationResult;
import com.iflytek.recinbox.sdk.operation.OperationParamsPackage;
import com.iflytek.recinbox.sdk.operation.OperationPaymentImpl;
import com.iflytek.recinbox.sdk.operation.OperationUploadHelper;
import com.iflytek.recinbox.sdk.operation.UploadFileResultInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Runs against the order-service stand-in: points the SDK at it, logs in, uploads as the order page does. */
public final class OrderRuns {

    private OrderRuns() {
    }

    /** Starts the local server and sets the SDK's order-service URL and login key to it. */
    public static LocalServer start() throws Exception {
        LocalServer server = LocalServer.start();
        // A static field, so every SDK call in the JVM uses this URL until another start
        // overwrites it.
        BliUrlConstant.LYB_ORDER_URL = server.baseUrl() + OrderService.PATH;
        // The SDK's payment key becomes this server's own key, so the two sides work with the same
        // key.
        OperationPaymentImpl.publickey = server.orders.publicKey();
        return server;
    }

    /** Logs out, then logs in through AccountManager with the verification code from the outbox. */
    public static void login(LocalServer server, Context ctx, String phone) throws Exception {
        AccountManager account = AccountManager.getInstance(ctx);
        // Logging out first means the isLogin wait below cannot pass at once on a session left by
        // an earlier test.
        account.logout();
        // Dropping any old code means the wait below only sees the code sent for this request.
        server.outbox.remove(phone);
        account.startGetVerify("1", phone, null);
        // One 5-second deadline covers both waits: the code's arrival and the login.
        long deadline = System.currentTimeMillis() + 5000;
        while (!server.outbox.containsKey(phone) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // This runs even if the deadline passed with no code; the assertTrue below is then what
        // fails.
        account.login(phone, server.outbox.get(phone), null);
        while (!account.isLogin() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(account.isLogin());
    }

    /** A recording of random bytes in the app's files. */
    public static File recording(Context ctx, String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding Random with the size makes the content repeat from run to run, so every
        // 1000-byte recording holds the same bytes.
        new Random(size).nextBytes(data);
        File file = new File(ctx.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file;
    }

    /** Uploads a recording block by block through OperationUploadHelper as the page does; returns the order id. */
    public static String upload(Context ctx, File file) throws Exception {
        RecordInfo record = new RecordInfo();
        record.setFilePath(file.getPath());
        record.setTitle(file.getName());
        record.setDuration(90000);
        // The listener runs on whatever thread the SDK answers on, and this queue hands each
        // answer to the test thread. When there is no result, the error code is queued as an
        // Integer instead.
        final BlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
        OperationUploadHelper helper = OperationUploadHelper.getInstance(ctx);
        helper.setListener(new IOperationPaymentListener() {
            public void onResult(int error, IOperationResult result, long id, int type) {
                answers.add(null == result ? (Object) error : result);
            }

            public void onProgress(int progress) {
            }
        });
        ProgressCallback progress = new ProgressCallback() {
            public void onProgress(long bytesRead, long totalSize) {
            }
        };
        // Each answer's state goes back into the next call.
        UploadFileResultInfo state = new UploadFileResultInfo();
        // The first call sends an empty order id, block "0" and last "0"; the first answer
        // supplies the order id for the rest.
        String orderId = "";
        String block = "0";
        String last = "0";
        // At most 100 calls; a file that needs more blocks reaches the fail below.
        for (int i = 0; i < 100; i++) {
            // Block "0" gets no progress callback, and later blocks get the empty one.
            helper.startUploadFile(state, OperationParamsPackage.getInstance().getUploadParams(record, orderId,
                    block, last), record, "0".equals(block) ? null : progress);
            // Waits up to 5 seconds for one answer. A timeout gives null, which fails the
            // instanceof check.
            Object answer = answers.poll(5, TimeUnit.SECONDS);
            assertTrue("upload answer " + answer, answer instanceof UploadFileResultInfo);
            state = (UploadFileResultInfo) answer;
            assertEquals(OrderService.OK, state.getRetCode());
            orderId = state.getOrderid();
            long uploaded = Long.parseLong(state.getUploadedsize());
            // Ends as soon as the server counts the whole file, whatever the last flag said.
            if (uploaded >= file.length()) {
                return orderId;
            }
            // The next block is the server's last index plus one, so last index 2 gives block "3".
            block = String.valueOf(Integer.parseInt(state.getLastindex()) + 1);
            // Marks the next block final when it would reach the end: with a block size of 65536,
            // 131072 bytes uploaded and a 180000-byte file, 196608 >= 180000 gives "1".
            last = Long.parseLong(state.getBlocksize()) + uploaded >= file.length() ? "1" : "0";
        }
        // fail throws, so null is never returned.
        fail("upload did not end");
        return null;
    }
}
