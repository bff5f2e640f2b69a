/*
 * Wraps the MSC speech engine in a process-wide singleton for streaming recognition. The
 * constructor loads the native library, builds the engine config from the static app id, and
 * starts the BLC activity logging and anonymous login. Callers feed PCM chunks between
 * beginRecognize and stopRecognize or abortRecognize. The engine calls back through IMscListener,
 * and those callbacks are passed on to the IMscRecognitionListener set by the caller. A shared
 * duration log helper gets an entry at each session boundary, error and release.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.base.speech.impl.MscRecognizer;
import com.iflytek.msc.Config.AppConfig;
import com.iflytek.msc.Config.SpeechConfig;
import com.iflytek.msc.Config.SpeechResultUtil;
import com.iflytek.msc.MSC;
import com.iflytek.msc.impl.DebugLog;
import com.iflytek.msc.impl.MSCLibLoadHelper;
import com.iflytek.msc.interfaces.IMscListener;
import com.iflytek.msc.interfaces.RecognizerIntent;
import com.iflytek.recinbox.sdk.blc.BlcConfig;
import com.iflytek.recinbox.sdk.blc.config.BlcConfigHelper;
import com.iflytek.recinbox.sdk.blc.log.impl.ActiveLogHelper;
import com.iflytek.recinbox.sdk.blc.log.impl.RecognizerDurationLogHelper;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.interfaces.IMscRecognitionListener;
import com.iflytek.recinbox.sdk.utils.BundleUtil;

public class LybMscRecognizer implements IMscListener {
    private static final String TAG = "Record_MSCRecognizer";
    private static LybMscRecognizer mSelf = null;
    /**
     * Read once by the constructor into SpeechConfig and again by initialize, so setMscId must run
     * before the first getInstance for the config to carry the id.
     */
    private static String MSC_APPID = "";
    private Context mCtx;
    private MscRecognizer mMsc = null;
    private boolean mInitFinish = false;
    private IMscRecognitionListener mListener;
    private MSCLibLoadHelper mMSCLibLoadHelper;
    private AppConfig mAppConfig;
    private SpeechConfig config;
    private RecognizerDurationLogHelper logHelper;
    private MscSampleRate sampleRate;

    /**
     * Lazily builds a single instance under the class lock; release clears mSelf, so the next call
     * builds a new instance and reloads the library.
     */
    public static synchronized LybMscRecognizer getInstance(Context ctx) {
        if (null == mSelf) {
            mSelf = new LybMscRecognizer(ctx);
        }
        return mSelf;
    }

    public static void setMscId(String id) {
        MSC_APPID = id;
    }

    private LybMscRecognizer(Context ctx) {
        mCtx = ctx.getApplicationContext();
        mInitFinish = false;
        mAppConfig = new AppConfig(mCtx);
        config = new SpeechConfig(mAppConfig, MSC_APPID, "");
        mMSCLibLoadHelper = new MSCLibLoadHelper(mCtx);
        mMSCLibLoadHelper.initLibrary();
        logHelper = new RecognizerDurationLogHelper(mCtx);
        // No listener can be set yet during construction, so an error raised here returns early in
        // onError and never reaches a caller.
        checkJNILoad();
        mMsc = new MscRecognizer(mCtx, this, config);
        BlcConfig blcConfig = new BlcConfig(mCtx);
        blcConfig.initLibrary();
        ActiveLogHelper.onActive(mCtx);
        BlcConfigHelper.getInstance(mCtx).anonLogin();
        DebugLog.d("BLC---->","实时转写日志统计");
    }

    public void setMscRecognitionListener(IMscRecognitionListener listener) {
        mListener = listener;
    }

    public synchronized void initialize() {
        checkJNILoad();
        // Repeated calls do nothing once the engine has left the uninitialized state.
        if (mMsc.isUnInit()) {
            mMsc.initialize("lyb_msc", MSC_APPID);
        }
    }

    /**
     * The rate is stored so that later log entries from stop, abort, error and release are tagged
     * with it.
     */
    public void beginRecognize(MscSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        checkJNILoad();
        // After release the helper is null and is only recreated here; otherwise an entry is
        // logged, tagged with the rate just assigned above.
        if (null == logHelper) {
            logHelper = new RecognizerDurationLogHelper(mCtx);
        } else {
            logHelper.addLog(sampleRate);
        }
        Bundle params = new Bundle();
        // For example, SAMPLE_RATE_8K becomes 8000 in the bundle; null or any other value throws
        // before the engine is touched.
        if (sampleRate == MscSampleRate.SAMPLE_RATE_16K) {
            params.putInt(RecognizerIntent.EXT_SAMPLE_RATE, 16000);
        } else if (sampleRate == MscSampleRate.SAMPLE_RATE_8K) {
            params.putInt(RecognizerIntent.EXT_SAMPLE_RATE, 8000);
        } else {
            throw new RuntimeException("sample rate incorrect");
        }
        mMsc.beginRecognize(params);
    }

    public void putRecordData(byte[] pcmData) {
        checkJNILoad();
        // pcmData must be non-null; its byte count also feeds the duration log.
        mMsc.putRecordData(pcmData, pcmData.length);
        if (null != logHelper) {
            logHelper.appendDataLength(pcmData.length);
        }
    }

    public void stopRecognize() {
        checkJNILoad();
        mMsc.stopRecognize();
        if (null != logHelper) {
            logHelper.addLog(sampleRate);
        }
    }

    public void abortRecognize() {
        checkJNILoad();
        mMsc.abortRecognize();
        if (null != logHelper) {
            logHelper.addLog(sampleRate);
        }
    }

    /**
     * Logs the final entry, then drops the helper and the singleton so the next getInstance starts
     * fresh.
     */
    public void release() {
        if (null != logHelper) {
            logHelper.addLog(sampleRate);
        }
        logHelper = null;
        checkJNILoad();
        mMsc.uninitialize();
        mInitFinish = false;
        mSelf = null;
    }

    /**
     * Reports -1 to the listener but does not throw, so callers still go on to call the engine
     * after it returns.
     */
    private void checkJNILoad() {
        if (!MSC.isJniLoaded()) {
            onError(-1, null);
            mSelf = null;
            return;
        }
    }

    @Override
    public void onSessionBegin(char[] sessionID) {

    }

    @Override
    public void onResult(byte[] results, Bundle params, boolean isOver) {
        String resString = SpeechResultUtil.getMscResults(results);
        int token = BundleUtil.getInt(params, RecognizerIntent.EXT_TOKEN);

        if (null == mListener) {
            Logging.d(TAG, "onResult listener null");
            return;
        }
        try {
            // A final result goes to onResults and an intermediate one to onPartialResults;
            // exceptions thrown by the listener are logged with the session token.
            if (isOver)
                mListener.onResults(resString);
            else
                mListener.onPartialResults(resString);
        } catch (Exception e) {
            Logging.d(TAG, "onResult token=" + token, e);
        }
    }

    @Override
    public void onInitFinish(boolean ret, String threadId) {
        Logging.d(TAG, "onInitFinish ret=" + ret + " thread:" + threadId);
        // Set even when ret is false, so it records that the callback arrived, not that it
        // succeeded.
        mInitFinish = true;
    }

    @Override
    public void onError(int code, Bundle params) {
        int token = BundleUtil.getInt(params, RecognizerIntent.EXT_TOKEN);
        // With no listener the log entry below is skipped as well.
        if (null == mListener) {
            return;
        }
        try {
            Logging.d(TAG, "onError code=" + code);
            mListener.onError(code);
        } catch (Exception e) {
            Logging.d(TAG, "onError token=" + token, e);
        }
        if (null != logHelper) {
            logHelper.addLog(sampleRate);
        }
    }

}
