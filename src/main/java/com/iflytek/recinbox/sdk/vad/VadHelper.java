/*
 * Wraps a native voice-activity detector that is used as one session at a time. A start method
 * takes the run lock and creates a native handle at 16 kHz for ordinary recordings or 8 kHz for
 * calls, set up with default margin, score threshold and maximum speech length. appendData and
 * endData feed PCM into that handle, getResult reads back what was detected, and close destroys
 * the handle and releases the lock. mJniHandler is the shared state: while it is 0, the feed and
 * read methods do nothing.
 */
package com.iflytek.recinbox.sdk.vad;

import android.content.Context;

import com.iflytek.recinbox.sdk.aitalk.impl.AitalkConfig;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.vad.JniVad;

import java.util.concurrent.locks.ReentrantLock;

public class VadHelper {
	private String TAG = "VadHelper";
	public static final int SAMPLE_RATE_16K = 16000;
	public static final int SAMPLE_RATE_8K = 8000;
	/**
	 * tryLock makes a second start return at once instead of blocking, and a successful start
	 * keeps the lock until close, so a second session cannot begin before close runs.
	 */
	private ReentrantLock mRunLock = new ReentrantLock();
	private AitalkConfig mConfig = null;
	/**
	 * Native detector handle, where 0 means none has been created or it has been destroyed.
	 */
	private long mJniHandler = 0;

	public VadHelper(Context ctx, AitalkConfig cfg) {
		mConfig = cfg;

	}

	public synchronized void startCommonRecorder() {
		boolean lock = mRunLock.tryLock();
		if (!lock) {
			Logging.d(TAG, "startCommonRecorder error,is locked.");
			return;
		}
		if (!JniVad.isJniLoaded()) {
			Logging.d(TAG, " not load jni error.");
			return;
		}
		mJniHandler = JniVad.create(SAMPLE_RATE_16K, mConfig.getVadResPath());
		// Only the return code of the last setParameter call survives to be logged, because each
		// call overwrites ret.
		int ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_margin, JniVad.DEF_MARGIN);
		ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_score_threshold,
				JniVad.DEF_SCORE);
		ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_max_speech_len,
				JniVad.DEF_MAX_SPEECH_LEN);
		Logging.d(TAG, "startNormalRecorder h=" + mJniHandler + " ret=" + ret);

	}

	/**
	 * type is not read here, and fileId appears only in the log line.
	 */
	public synchronized void startCallRecorder(char type, String fileId) {
		boolean lock = mRunLock.tryLock();
		if (!lock) {
			Logging.d(TAG, "startCallRecorder error,is locked.");
			return;
		}
		if (!JniVad.isJniLoaded()) {
			Logging.d(TAG, " not load jni error.");
			return;
		}
		mJniHandler = JniVad.create(SAMPLE_RATE_8K, mConfig.getVadResPath());
		int ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_margin, JniVad.DEF_MARGIN);
		ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_score_threshold,
				JniVad.DEF_SCORE);
		ret = JniVad.setParameter(mJniHandler, JniVad.vad_param_max_speech_len,
				JniVad.DEF_MAX_SPEECH_LEN);
		Logging.d(TAG, "startCallRecorder " + fileId + " ret=" + ret);
	}

	/**
	 * realLen is the count of valid bytes from offset 0 of buffer. A null buffer is skipped
	 * silently.
	 */
	public void appendData(byte[] buffer, int realLen) {
		if (0 == mJniHandler) {
			Logging.d(TAG, "appendData error handler");
			return;
		}
		if (null != buffer)
			JniVad.appendPcm(mJniHandler, buffer, 0, realLen);

	}

	/**
	 * Returns null when there is no handle. Otherwise it returns whatever int array the native
	 * detector reports.
	 */
	public int[] getResult() {
		int[] vads = null;
		if (0 != mJniHandler) {
			vads = JniVad.getResult(mJniHandler);
		}
		return vads;
	}

	public void endData() {
		if (0 != mJniHandler) {
			JniVad.endPcm(mJniHandler);
		}

	}

	/**
	 * The isLocked check makes close a no-op when no start took the lock. Resetting the handle to
	 * 0 makes later appendData, getResult and endData calls do nothing.
	 */
	public synchronized void close() {
		if (mRunLock.isLocked()) {
			if (0 != mJniHandler) {
				JniVad.destroy(mJniHandler);
			}
			mJniHandler = 0;
			mRunLock.unlock();
		}
	}

}
