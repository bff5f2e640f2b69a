/*
 * Drives the SDK the way a host app does, against a LocalServer, and prints each answer instead of
 * asserting. It first points the static order URL, the payment public key and the key-client URL
 * at the server, and registers the key-client account. It then starts the client, waits for its
 * anonymous login, and runs the steps in order: verify code and login, order state, creating an
 * order and an audio under it, offline recognition, and cloud generateId. Every callback stores
 * its line through done, and await idles the main looper until that happens. Each step therefore
 * finishes before the next starts, which later steps rely on: the login comes before the order
 * query, and the order id comes before createAudio.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.iflytek.recinbox.sdk.IAccountListener;
import com.iflytek.recinbox.sdk.IflytekLybClient;
import com.iflytek.recinbox.sdk.Order;
import com.iflytek.recinbox.sdk.OrderStateResultListener;
import com.iflytek.recinbox.sdk.account.AccountManager;
import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.keyclient.IKeyClientListener;
import com.iflytek.recinbox.sdk.keyclient.IflytekKeyClient;
import com.iflytek.recinbox.sdk.operation.OperationPaymentImpl;
import com.iflytek.recinbox.sdk.speech.impl.LybOperation;
import com.iflytek.recinbox.sdk.speech.impl.LybRecognizer;
import com.iflytek.recinbox.sdk.speech.interfaces.IAudioInputStream;
import com.iflytek.recinbox.sdk.speech.interfaces.IOperationListener;
import com.iflytek.recinbox.sdk.speech.interfaces.IRecognizeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.KeyClientService;
import localserver.LocalServer;
import localserver.OrderService;
import shadows.AitalkResPack;

/**
 * What a host app does with the SDK, run under Robolectric against the local stand-in server.
 * Not a test: run it with the README's example command; it prints what the SDK hands back.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * The phone number used for the verify-code request; the server's outbox keeps the code sent
     * to it.
     */
    private static final String PHONE = "13800138000";
    /**
     * Both are volatile so that a value set by done from any thread is seen by the polling loop in
     * await.
     */
    private volatile boolean mDone;
    private volatile String mLast;

    @Test
    public void run() throws Exception {
        LocalServer server = LocalServer.start();
        BliUrlConstant.LYB_ORDER_URL = server.baseUrl() + OrderService.PATH;
        // The payment code's static public key is replaced with the key of the server's order
        // service.
        OperationPaymentImpl.publickey = server.orders.publicKey();
        BliUrlConstant.DKH_BASE_URL = server.baseUrl() + KeyClientService.PATH;
        // Registers the session id and secret that the IflytekKeyClient below is constructed with;
        // the strings must match.
        server.keyClient.addAccount("host-session", "MDEyMzQ1Njc4OWFiY2RlZg==");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The SDK's start, then a login with the code the SMS stand-in received.
        IflytekLybClient client = new IflytekLybClient(activity);
        AccountManager account = AccountManager.getInstance(activity);
        // The start sends its own anonymous login; a request made in the same millisecond would share its id.
        for (long end = System.currentTimeMillis() + 20000; !account.isAnonLogin() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        IAccountListener accountListener = new IAccountListener() {
            public void onLoginFinish(String code, String desc) {
                done("login: " + code + " " + desc);
            }

            public void onLogoutFinish(String code, String desc) {
            }

            public void onRegisterResult(String code, String desc) {
            }

            public void onVerifyFinish(String code, String desc) {
                done("verify code: " + code + " " + desc);
            }
        };
        account.startGetVerify("1", PHONE, accountListener);
        print(await());
        // The login uses the code that the server recorded for this phone number.
        account.login(PHONE, server.outbox.get(PHONE), accountListener);
        print(await());
        print("isLogin: " + client.isLogin());

        client.requestOrderState(new OrderStateResultListener() {
            public void onResult(String code, String desc, List<Order> orders) {
                // A null order list prints as "null orders" and not as a count.
                done("order state: " + code + " " + desc + " " + (null == orders ? null : orders.size()) + " orders");
            }
        });
        print(await());

        // The key client, with the host's own session id and app secret.
        IflytekKeyClient keyClient = new IflytekKeyClient(activity, "host-session", "MDEyMzQ1Njc4OWFiY2RlZg==");
        IKeyClientListener keyListener = new IKeyClientListener() {
            public void onResult(String code, String result) {
                done(code + " " + result);
            }
        };
        keyClient.createOrder("meeting", "weekly meeting", null, null, null, "code-1", keyListener);
        String created = await();
        print("createOrder: " + created);
        // The awaited line is "<code> <json>". substring(7) drops the code and the space, which
        // assumes a six-character code, and then reads content.orderId.
        String orderId = new JSONObject(created.substring(7)).getJSONObject("content").getString("orderId");
        // 96000 bytes of 16 kHz 16-bit mono audio is 3000 ms at 32 bytes per ms.
        keyClient.createAudio(orderId, "meeting.pcm", 96000, 3000, "code-1", keyListener);
        print("createAudio: " + await());

        // Offline transcription of a PCM file with two bursts of sound.
        File pcm = pcmFile(new File(activity.getFilesDir(), "two-bursts.pcm"));
        LybRecognizer recognizer = LybRecognizer.getInstance(activity,
                AitalkResPack.write(new File(activity.getCacheDir(), "aitalk.zip")));
        recognizer.startRecognize(new PcmFile(pcm), new IRecognizeListener() {
            public void onStart(Bundle param) {
            }

            public void onResult(Bundle param, String result) {
                print("recognize result: " + result);
            }

            public void onFinish(Bundle param, int errorCode) {
                done("recognize finish: " + errorCode);
            }
        }, new Bundle());
        print(await());
        // The recognizer is destroyed once onFinish has arrived, which ends its worker threads.
        recognizer.destroy();

        // Cloud transcription: a new id from the transcription service.
        LybOperation operation = new LybOperation(activity, new IOperationListener() {
            public void onGenerateId(int errorCode, String id) {
                done("generateId: " + errorCode + " " + id);
            }

            public void onUploadFinish(int errorCode) {
            }

            public void onUploadProgress(long cur, long total) {
            }

            public void onGetResult(int errorCode, String result) {
            }
        });
        operation.setBaseUrl(server.baseUrl() + "/transcription/");
        operation.generateId();
        print(await());
        server.stop();
    }

    private void done(String line) {
        mLast = line;
        mDone = true;
    }

    /** Runs the host's main looper until the SDK's callback arrives. */
    private String await() throws InterruptedException {
        // Waits up to 20 s and returns "no answer" on timeout. It resets mDone so the next step
        // waits for its own callback.
        for (long end = System.currentTimeMillis() + 20000; !mDone && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String line = mDone ? mLast : "no answer";
        mDone = false;
        return line;
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /** 16 kHz mono 16-bit PCM: silence, a loud 1 s tone, silence, a softer 0.8 s tone, silence. */
    private static File pcmFile(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        int[][] parts = {{300, 0}, {1000, 8000}, {1000, 0}, {800, 4000}, {500, 0}};
        for (int[] part : parts) {
            for (int i = 0; i < part[0] * 16; i++) {
                // Each part gives part[0] * 16 samples, one step of a 440 Hz sine at the part's
                // amplitude, or 0 for silence.
                int s = (int) (part[1] * Math.sin(2 * Math.PI * 440 * i / 16000));
                out.write(s);
                out.write(s >> 8);
            }
        }
        out.close();
        return file;
    }

    /** The host's audio source: a PCM file. */
    private static class PcmFile implements IAudioInputStream {
        private final File mFile;
        private RandomAccessFile mIn;

        PcmFile(File file) {
            mFile = file;
        }

        public void open() {
            try {
                // Checked I/O exceptions are rethrown as IllegalStateException, because these
                // methods declare no checked exceptions.
                mIn = new RandomAccessFile(mFile, "r");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public void close() {
            try {
                mIn.close();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public int getDataLength() {
            // The file length is cast to int; the files written here are far below 2 GB.
            return (int) mFile.length();
        }

        public void seekTo(long bytes) {
            try {
                mIn.seek(bytes);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public int readData(byte[] buffer, int offset, int length) {
            try {
                // RandomAccessFile.read returns -1 at the end of the file, which is turned into 0
                // to match how Pcm reports the end of its data.
                return Math.max(0, mIn.read(buffer, offset, length));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public int getSampleRate() {
            // The format is fixed at 16 kHz mono, which matches what pcmFile writes.
            return 16000;
        }

        public int getChannels() {
            return 1;
        }
    }
}
