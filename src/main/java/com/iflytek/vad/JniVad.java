/*
 * Loads the native VAD library and exposes its functions as static native methods working on a
 * long handle. One of the loadLibrary overloads must succeed before any native call, and a static
 * flag turns later loads into no-ops. A handle from create is passed to the other native methods,
 * with VAD_INVALID_HANDLER marking creation failure.
 */
package com.iflytek.vad;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.utils.CpuFeature;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * JNI wrapper of the VAD engine.
 */

public class JniVad {
    private static final String TAG = "Record_JniVad";
    // default margin.
    public static String DEF_MARGIN = "10";
    // default score threshold.
    public static String DEF_SCORE = "0.4";
    // default max speech length.
    public static String DEF_MAX_SPEECH_LEN = "1000";

    public static final int VAD_RET_SUCCESS = 0;
    public static final long VAD_INVALID_HANDLER = 0L;

    public static final String vad_param_score_threshold = "scorethreshold";
    public static final String vad_param_margin = "margin";
    public static final String vad_param_max_speech_len = "maxspeechlen";

    /**
     * Set only after a load call returns without error.
     */
    private static boolean mIsJniLoaded = false;

    /**
     * Picks pathArmv7 on ARMv7, otherwise pathArm64 on ARM64, otherwise normal; if that file is
     * missing or unreadable, or loading throws an Exception, the failure is only logged and the
     * flag stays false.
     */
    public static void loadLibrary(String normal, String pathArmv7, String pathArm64) {
        if(mIsJniLoaded){
            return;
        }
        String path = normal;
        if (CpuFeature.isArmV7()) {
            path = pathArmv7;
        } else if (CpuFeature.isArm64()) {
            path = pathArm64;
        }
        try {
            File fp = new File(path);
            if (fp.exists() && fp.canRead()) {
                // System.load needs a full path to the library file, unlike loadLibrary's short
                // name.
                System.load(path);
                mIsJniLoaded = true;
                Logging.d(TAG, "load ok:" + path);
            } else {
                Logging.d(TAG, "", new FileNotFoundException());
            }
        } catch (Exception e) {
            Logging.d(TAG, "", e);
        }
    }

    public static void loadLibrary() {
        if(mIsJniLoaded){
            return;
        }
        // Resolves a library named "vad" from the library search path; unlike the overload above,
        // a failure here throws UnsatisfiedLinkError to the caller and leaves the flag false.
        System.loadLibrary("vad");
        mIsJniLoaded = true;
    }

    public static boolean isJniLoaded() {
        return mIsJniLoaded;
    }

    /**
     * Creates a VAD engine.
     *
     * @return the engine handle, VAD_INVALID_HANDLER on failure
     */
    public static native long create(int vad_mode, String res);

    /**
     * Sets a parameter of the VAD engine.
     */
    public static native int setParameter(long handle, String param, String value);

    public static native int appendPcm(long handle, byte[] pcm, int offset, int length);

    public static native int endPcm(long handle);

    public static native int[] getResult(long handle);

    public static native int reset(long handle);

    public static native int destroy(long handle);

}
