/*
 * Stand-in for the native aitalk engine behind com.iflytek.base.aitalk.Aitalk5 (its native methods
 * only), as a Robolectric shadow registered in robolectric.properties. A plain engine that keeps the
 * protocol of the Java side: JniCreate loads the items of AitalkResPack through onJniOpenFile /
 * onJniReadFile / JniOnReadResource; JniRunTask blocks for the session started by JniStart, sends
 * the engine-state message, takes the audio of JniAppendData (4 when its buffer is full), and after
 * JniEndData reports one result through onCallResult whose text tells the length and level of the
 * audio; it returns once JniStop is called. All state is process-wide and guarded by one lock.
 */
package shadows;

import com.iflytek.base.aitalk.Aitalk5;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Aitalk5.class)
public class ShadowAitalk5 {

    private static final int MSG_ENGINE_STATE = 0x605;
    private static final int OK = 0;
    private static final int ERROR_FULL = 4;
    private static final int ERROR_NO_RES = 10102;
    private static final int ERROR_BAD_RES = 10103;
    private static final int ERROR_NOT_STARTED = 10104;
    private static final int ERROR_STATE = 10105;
    /** 10 s of 16 kHz 16-bit audio. */
    private static final int BUFFER_CAPACITY = 320000;

    private static final Object LOCK = new Object();
    private static boolean sCreated;
    private static byte[] sRead;

    private static boolean sInSession;
    private static boolean sSceneOk;
    private static boolean sEnded;
    private static boolean sStopped = true;
    private static final List<byte[]> sPending = new ArrayList<byte[]>();
    private static int sPendingLen;
    private static long sSamples;
    private static double sSquares;
    private static String[] sTexts;
    private static float sConfidence;

    @Implementation
    protected static int JniCreate(String resPath, int resMode) {
        synchronized (LOCK) {
            for (String item : AitalkResPack.ITEMS) {
                int id = Aitalk5.onJniOpenFile(item);
                if (0 == id) {
                    return ERROR_NO_RES;
                }
                byte[] head = read(id, 0, 12);
                if (null == head || AitalkResPack.ITEM_MAGIC != getInt(head, 0) || getInt(head, 4) < 0) {
                    return ERROR_BAD_RES;
                }
                byte[] body = read(id, 12, getInt(head, 4));
                int sum = 0;
                for (int i = 0; null != body && i < body.length; i++) {
                    sum += body[i] & 0xff;
                }
                if (null == body || sum != getInt(head, 8)) {
                    return ERROR_BAD_RES;
                }
            }
            sCreated = true;
            return OK;
        }
    }

    private static byte[] read(int id, int pos, int len) {
        sRead = new byte[len];
        int got = Aitalk5.onJniReadFile(id, pos, len);
        byte[] ret = sRead;
        sRead = null;
        return got == len ? ret : null;
    }

    private static int getInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Takes readLen bytes of the read in progress at offset (the second argument). */
    @Implementation
    protected static int JniOnReadResource(byte[] buffer, int offset, int readLen) {
        synchronized (LOCK) {
            if (null == sRead || null == buffer || offset < 0 || readLen < 0
                    || offset + readLen > sRead.length || readLen > buffer.length) {
                return 0;
            }
            System.arraycopy(buffer, 0, sRead, offset, readLen);
            return readLen;
        }
    }

    @Implementation
    protected static int JniDestroy() {
        synchronized (LOCK) {
            sCreated = false;
            sStopped = true;
            LOCK.notifyAll();
            return OK;
        }
    }

    @Implementation
    protected static int JniSetParam(int eParam, int iValue) {
        return OK;
    }

    @Implementation
    protected static void JniStart(String semantics) {
        synchronized (LOCK) {
            sInSession = true;
            sSceneOk = sCreated && AitalkResPack.ITEMS[1].equals(semantics);
            sEnded = false;
            sStopped = false;
            sPending.clear();
            sPendingLen = 0;
            sSamples = 0;
            sSquares = 0;
            sTexts = null;
        }
    }

    @Implementation
    protected static int JniGetEngineState() {
        synchronized (LOCK) {
            return sCreated && sSceneOk ? OK : ERROR_STATE;
        }
    }

    @Implementation
    protected static int JniRunTask() {
        synchronized (LOCK) {
            if (!sInSession) {
                return ERROR_NOT_STARTED;
            }
        }
        Aitalk5.onCallMessage(MSG_ENGINE_STATE);
        boolean result = false;
        synchronized (LOCK) {
            while (!sStopped && !(sEnded && sPending.isEmpty())) {
                if (sPending.isEmpty()) {
                    waitLock();
                    continue;
                }
                byte[] data = sPending.remove(0);
                sPendingLen -= data.length;
                for (int i = 0; i + 1 < data.length; i += 2) {
                    int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                    sSquares += (double) s * s;
                    sSamples++;
                }
                LOCK.notifyAll();
            }
            if (!sStopped) {
                double rms = sSamples == 0 ? 0 : Math.sqrt(sSquares / sSamples);
                long db = rms < 1 ? -96 : Math.round(20 * Math.log10(rms / 32768));
                sConfidence = (float) Math.max(0, 1 + db / 96.0);
                sTexts = new String[] {"<s>", (sSamples / 16) + "ms " + db + "dB", "</s>"};
                result = true;
            }
        }
        if (result) {
            Aitalk5.onCallResult();
        }
        synchronized (LOCK) {
            while (!sStopped) {
                waitLock();
            }
            sInSession = false;
            sTexts = null;
        }
        return OK;
    }

    private static void waitLock() {
        try {
            LOCK.wait();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            sStopped = true;
        }
    }

    @Implementation
    protected static int JniAppendData(byte[] buffer, int len) {
        synchronized (LOCK) {
            if (!sInSession || sStopped || sEnded || null == buffer || len < 0 || len > buffer.length) {
                return ERROR_NOT_STARTED;
            }
            if (sPendingLen + len > BUFFER_CAPACITY) {
                return ERROR_FULL;
            }
            byte[] copy = new byte[len];
            System.arraycopy(buffer, 0, copy, 0, len);
            sPending.add(copy);
            sPendingLen += len;
            LOCK.notifyAll();
            return OK;
        }
    }

    @Implementation
    protected static int JniEndData() {
        synchronized (LOCK) {
            if (!sInSession) {
                return ERROR_NOT_STARTED;
            }
            sEnded = true;
            LOCK.notifyAll();
            return OK;
        }
    }

    @Implementation
    protected static int JniStop() {
        synchronized (LOCK) {
            sStopped = true;
            LOCK.notifyAll();
            return OK;
        }
    }

    @Implementation
    protected static int JniGetResCount() {
        synchronized (LOCK) {
            return null == sTexts ? 0 : 1;
        }
    }

    @Implementation
    protected static float JniGetConfidence(int resultIndex) {
        synchronized (LOCK) {
            return null == sTexts || resultIndex != 0 ? 0 : sConfidence;
        }
    }

    @Implementation
    protected static int JniGetSlotNumber(int resultIndex) {
        synchronized (LOCK) {
            return null == sTexts || resultIndex != 0 ? 0 : sTexts.length;
        }
    }

    @Implementation
    protected static String JniGetSlotName(int resultIndex, int slotIndex) {
        synchronized (LOCK) {
            return null == text(resultIndex, slotIndex, 0) ? null : (slotIndex == 1 ? "word" : "sil");
        }
    }

    @Implementation
    protected static float JniGetSlotConfidence(int resultIndex, int slotIndex) {
        synchronized (LOCK) {
            return null == text(resultIndex, slotIndex, 0) ? 0 : sConfidence;
        }
    }

    @Implementation
    protected static int JniGetItemNumber(int resultIndex, int slotIndex) {
        synchronized (LOCK) {
            return null == text(resultIndex, slotIndex, 0) ? 0 : 1;
        }
    }

    @Implementation
    protected static int JniGetItemId(int resultIndex, int slotIndex, int itemIndex) {
        synchronized (LOCK) {
            return null == text(resultIndex, slotIndex, itemIndex) ? 0 : slotIndex + 1;
        }
    }

    @Implementation
    protected static String JniGetItemText(int resultIndex, int slotIndex, int itemIndex) {
        synchronized (LOCK) {
            return text(resultIndex, slotIndex, itemIndex);
        }
    }

    private static String text(int resultIndex, int slotIndex, int itemIndex) {
        if (null == sTexts || resultIndex != 0 || itemIndex != 0 || slotIndex < 0 || slotIndex >= sTexts.length) {
            return null;
        }
        return sTexts[slotIndex];
    }
}
