/*
 * Stand-in for the native VAD library behind com.iflytek.vad.JniVad (its native methods only),
 * as a Robolectric shadow registered in robolectric.properties. A small working VAD: a 10 ms frame
 * is speech when its energy score (RMS level from -60 dBFS = 0 to 0 dBFS = 1) passes
 * "scorethreshold"; a segment starts "margin" frames before its first speech frame, ends "margin"
 * frames after its last one once that many silent frames have followed, and is cut at
 * "maxspeechlen" frames. getResult gives the segments finished since the last call as
 * [begin, end, ...] in 10 ms units from the start of the stream.
 */
package shadows;

import com.iflytek.vad.JniVad;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(JniVad.class)
public class ShadowJniVad {

    private static final int ERROR_HANDLE = 10001;
    private static final int ERROR_PARAM = 10002;

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Vad> sVads = new ConcurrentHashMap<Long, Vad>();

    private static class Vad {
        final int sampleRate;
        final int frameBytes;
        int margin = 10;
        double threshold = 0.4;
        int maxSpeech = 1000;

        final byte[] pending;
        int pendingLen;
        int frame;           // frames seen so far
        int begin = -1;      // open segment's begin, -1 when none
        int lastSpeech;      // last speech frame of the open segment
        int lastEnd;         // end of the last finished segment
        final List<Integer> done = new ArrayList<Integer>();

        Vad(int sampleRate) {
            this.sampleRate = sampleRate;
            frameBytes = sampleRate / 100 * 2;
            pending = new byte[frameBytes];
        }

        void frame(byte[] pcm, int off) {
            double sum = 0;
            for (int i = 0; i < frameBytes; i += 2) {
                int s = (short) ((pcm[off + i] & 0xff) | (pcm[off + i + 1] << 8));
                sum += (double) s * s;
            }
            double rms = Math.sqrt(sum / (frameBytes / 2));
            double score = rms <= 0 ? 0 : 1 + 20 * Math.log10(rms / 32768) / 60;
            boolean speech = score >= threshold;
            if (begin >= 0 && frame - begin >= maxSpeech) {
                close(frame);
                if (speech) {
                    begin = frame;
                }
            }
            if (speech) {
                if (begin < 0) {
                    begin = Math.max(lastEnd, frame - margin);
                }
                lastSpeech = frame;
            } else if (begin >= 0 && frame - lastSpeech >= margin) {
                close(lastSpeech + 1 + margin);
            }
            frame++;
        }

        void close(int end) {
            done.add(begin);
            done.add(end);
            lastEnd = end;
            begin = -1;
        }
    }

    @Implementation
    protected static long create(int vad_mode, String res) {
        long handle = sNextHandle.getAndIncrement();
        sVads.put(handle, new Vad(vad_mode == 8000 ? 8000 : 16000));
        return handle;
    }

    @Implementation
    protected static int setParameter(long handle, String param, String value) {
        Vad vad = sVads.get(handle);
        if (null == vad) {
            return ERROR_HANDLE;
        }
        synchronized (vad) {
            try {
                if (JniVad.vad_param_margin.equals(param)) {
                    vad.margin = Integer.parseInt(value);
                } else if (JniVad.vad_param_score_threshold.equals(param)) {
                    vad.threshold = Double.parseDouble(value);
                } else if (JniVad.vad_param_max_speech_len.equals(param)) {
                    vad.maxSpeech = Integer.parseInt(value);
                } else {
                    return ERROR_PARAM;
                }
            } catch (NumberFormatException e) {
                return ERROR_PARAM;
            }
        }
        return JniVad.VAD_RET_SUCCESS;
    }

    /** Called as VadHelper calls it: (handle, pcm, offset, length). */
    @Implementation
    protected static int appendPcm(long handle, byte[] pcm, int offset, int length) {
        Vad vad = sVads.get(handle);
        if (null == vad) {
            return ERROR_HANDLE;
        }
        synchronized (vad) {
            int pos = offset;
            int end = offset + length;
            while (pos < end) {
                int n = Math.min(vad.frameBytes - vad.pendingLen, end - pos);
                System.arraycopy(pcm, pos, vad.pending, vad.pendingLen, n);
                vad.pendingLen += n;
                pos += n;
                if (vad.pendingLen == vad.frameBytes) {
                    vad.frame(vad.pending, 0);
                    vad.pendingLen = 0;
                }
            }
        }
        return JniVad.VAD_RET_SUCCESS;
    }

    @Implementation
    protected static int endPcm(long handle) {
        Vad vad = sVads.get(handle);
        if (null == vad) {
            return ERROR_HANDLE;
        }
        synchronized (vad) {
            if (vad.begin >= 0) {
                vad.close(Math.min(vad.lastSpeech + 1 + vad.margin, vad.frame));
            }
        }
        return JniVad.VAD_RET_SUCCESS;
    }

    @Implementation
    protected static int[] getResult(long handle) {
        Vad vad = sVads.get(handle);
        if (null == vad) {
            return new int[0];
        }
        synchronized (vad) {
            int[] ret = new int[vad.done.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = vad.done.get(i);
            }
            vad.done.clear();
            return ret;
        }
    }

    @Implementation
    protected static int reset(long handle) {
        Vad old = sVads.get(handle);
        if (null == old) {
            return ERROR_HANDLE;
        }
        Vad vad = new Vad(old.sampleRate);
        vad.margin = old.margin;
        vad.threshold = old.threshold;
        vad.maxSpeech = old.maxSpeech;
        sVads.put(handle, vad);
        return JniVad.VAD_RET_SUCCESS;
    }

    @Implementation
    protected static int destroy(long handle) {
        return null == sVads.remove(handle) ? ERROR_HANDLE : JniVad.VAD_RET_SUCCESS;
    }
}
