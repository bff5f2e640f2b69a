/*
 * Runs offline long-audio transcription through one shared instance. startRecognize queues a
 * request for a single worker thread. The worker opens the 16 kHz mono PCM input and feeds it a
 * second at a time into a VAD helper. For each speech segment the VAD closes, the worker seeks
 * back, reads that segment and hands it to the local Aitalk engine, then polls until the engine
 * reports a result or an error. Start, per-segment result and finish events are posted through a
 * handler on the main looper, so listener callbacks run on the main thread. A volatile cancel flag
 * set by stopRecognize is checked in every processing loop, and the IDLE/RUNNING status makes
 * startRecognize refuse a second request while one is active.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.msc.impl.DebugLog;
import com.iflytek.recinbox.sdk.AppLoader;
import com.iflytek.recinbox.sdk.aitalk.impl.AitalkConfig;
import com.iflytek.recinbox.sdk.aitalk.impl.AitalkRecognizer;
import com.iflytek.recinbox.sdk.aitalk.interfaces.IAitalkListener;
import com.iflytek.recinbox.sdk.blc.BlcConfig;
import com.iflytek.recinbox.sdk.blc.config.BlcConfigHelper;
import com.iflytek.recinbox.sdk.blc.log.impl.ActiveLogHelper;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;
import com.iflytek.recinbox.sdk.speech.interfaces.IAudioInputStream;
import com.iflytek.recinbox.sdk.speech.interfaces.IRecognizeListener;
import com.iflytek.recinbox.sdk.speech.util.RecognizeMessage;
import com.iflytek.recinbox.sdk.speech.util.ResultUtil;
import com.iflytek.recinbox.sdk.utils.BaseThread;
import com.iflytek.recinbox.sdk.utils.CpuFeature;
import com.iflytek.recinbox.sdk.vad.VadHelper;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class LybRecognizer {
    private static final String TAG = "Record_Recognizer";
    /**
     * 开始转写
     */
    protected static final int MSG_UI_START = 1;
    /**
     * 本段语音的转写结果
     */
    protected static final int MSG_UI_RESULT = 2;
    /**
     * 转写完毕，包括最终结果，或者出错
     */
    protected static final int MSG_UI_FINISH = 3;

    /**
     * Guards creation and clearing of the singleton in getInstance and destroy.
     */
    private static Object mInitLock = new Object();
    private static LybRecognizer mSelf;

    public enum RecognizeStatus {
        /**
         * 空闲
         */
        IDLE,
        /**
         * 正在处理中
         */
        RUNNING;
    }

    /**
     * 该引擎使用16K单声道pcm格式。
     */
    private static final int SAMPLE_16K = 16000;

    /**
     * 1秒的大小（32000）
     */
    private static final int ONE_SEC_SIZE = SAMPLE_16K * 16 * 1 / 8;

    /**
     * 1毫秒的大小（32）
     */
    private static final int ONE_MS_LEN = 32;

    /**
     * VAD中的单位是10毫秒
     */
    private static final int VAD_TIME_UNIT = 10;

    /**
     * 请求结果的等待间隔（40ms）
     */
    private static final int GET_RESULT_WAIT_DELAY = 40;

    /**
     * Ten seconds of audio (32000 x 10 = 320000 bytes) is the largest chunk passed to appendData
     * at once; a VAD segment must be under twice this, 640000 bytes or 20 seconds, to be
     * transcribed.
     */
    private static final int AITALK_MAX_SIZE = ONE_SEC_SIZE * 10;

    /**
     * Return value of mAitalk.appendData that processAitalkData treats as a full engine buffer: it
     * waits GET_RESULT_WAIT_DELAY and resends the same chunk.
     */
    private static final int ERROR_AITALK_FULL = 4;


    /**
     * 获取实例。
     * @param ctx       需要是上下文。 会转换为getApplicationContext（）上下文。
     * @param appPath   文件夹路径，处理时传给AitalkConfig.initLibrary。
     */
    public static LybRecognizer getInstance(Context ctx, String appPath) {
        // The context becomes the application context, and appPath is stored only when a new
        // instance is built; later calls keep the first folder path until destroy clears the
        // instance.
        synchronized (mInitLock) {
            if (null == mSelf) {
                mSelf = new LybRecognizer(ctx.getApplicationContext());
                mFolderPath = appPath;
            }
        }
        return mSelf;
    }

    /**
     * Static, so the first instance creates one main-thread handler and any instance built after
     * destroy reuses it.
     */
    private static Handler mMsgHandler;
    /**
     * Folder passed to AitalkConfig.initLibrary at the start of every request.
     */
    private static String mFolderPath;
    private RecognizeThread mRecognizeThread;
    private RecognizeStatus mStatus;

    private AitalkRecognizer mAitalk;
    private VadHelper mVadHelper;
    private AitalkConfig mAitalkConfig;

    /**
     * Written by the caller's thread and read by the worker's loops, hence volatile;
     * startRecognize clears it for each accepted request.
     */
    private volatile boolean mIsCancel;

    /**
     * Builds the engine and the VAD around one shared AitalkConfig, starts the worker thread,
     * which then blocks on its queue, and initialises the statistics and logging libraries before
     * AppLoader.
     */
    private LybRecognizer(Context ctx) {
        if (null == mMsgHandler) {
            mMsgHandler = createHandler(ctx);
        }
        mAitalkConfig = new AitalkConfig(ctx);
        mAitalk = new AitalkRecognizer(ctx, mAitalkConfig);
        mVadHelper = new VadHelper(ctx, mAitalkConfig);
        mRecognizeThread = new RecognizeThread();
        mRecognizeThread.setName(TAG);
        mRecognizeThread.start();
        mStatus = RecognizeStatus.IDLE;
        /* 统计 */
        BlcConfig blcConfig = new BlcConfig(ctx);
        blcConfig.initLibrary();
        ActiveLogHelper.onActive(ctx);
        BlcConfigHelper.getInstance(ctx).anonLogin();
        DebugLog.d("BLC---->", "离线转写日志统计");
        /* 统计 */
        AppLoader.getIntance().init(ctx);
    }

    /**
     * 开始长语音转写。该方法是个异步调用，结果会通过listener传给调用方。
     * @param input     需要为采样率16K，单声道的pcm音频，音频长度需要已知。
     * @param listener  结果回调，所有的最终结果都是回调给这个接口。
     * @param param     参数，会传给listener。
     */
    public synchronized void startRecognize(IAudioInputStream input, IRecognizeListener listener, Bundle param) {
        // The request object carries input, listener and param through the worker, and it is also
        // the obj of the start and finish messages, which read its error code.
        RecognizeMessage selfMessage = new RecognizeMessage();
        selfMessage.setInput(input);
        selfMessage.setParam(param);
        selfMessage.setListener(listener);
        // Being synchronized, this check and change of status cannot interleave with setStatus on
        // the worker; a call made while busy gets only a finish callback with
        // ERROR_RECOGNIZE_RUNING, never onStart.
        if (mStatus == RecognizeStatus.IDLE) {
            // Cleared before queuing so a cancel of the previous request does not stop this one at
            // once.
            mIsCancel = false;
            mStatus = RecognizeStatus.RUNNING;
            mRecognizeThread.postMessage(selfMessage);
        } else {
            selfMessage.setErrorCode(SpeechError.ERROR_RECOGNIZE_RUNING);
            mMsgHandler.sendMessage(mMsgHandler.obtainMessage(MSG_UI_FINISH, selfMessage));
        }

    }

    /**
     * 取消正在进行的语音转写。
     * 调用该方法后，listener的onFinish 返回取消的错误码。
     * <p>
     * 如果没有任务进行中，不做任何处理。
     */
    public void stopRecognize(IRecognizeListener listener) {
        // Only flags the work: the worker sees mIsCancel at its next loop check, breaks out, and
        // posts onFinish with the ERROR_USER_CANCEL code stored on the running message.
        if (mStatus != RecognizeStatus.IDLE) {
            mIsCancel = true;
            RecognizeMessage runMsg = mRecognizeThread.getRun();
            if (null != runMsg) {
                runMsg.setErrorCode(SpeechError.ERROR_USER_CANCEL);
            }
        }
    }

    /**
     * 销毁语音转写对象
     */
    public void destroy() {
        // Cancels any running request first so its loops exit, then stops the worker and releases
        // the engine; clearing mSelf makes the handler drop still-queued messages and lets
        // getInstance build a new instance.
        stopRecognize(null);
        mRecognizeThread.stop(0);
        mAitalk.destroy();
        synchronized (mInitLock) {
            mSelf = null;
        }
    }

    /**
     * Worker that runs requests one at a time from a blocking queue; runMsg is the request that
     * stopRecognize marks as cancelled.
     */
    private class RecognizeThread extends BaseThread {
        private LinkedBlockingQueue<RecognizeMessage> messageQueue = new LinkedBlockingQueue<RecognizeMessage>();
        private RecognizeMessage runMsg;

        @Override
        protected void threadProc() {
            // Messages are processed one by one. Status stays RUNNING from startRecognize until just
            // before onFinish is posted, so onFinish can start the next one.
            while (running) {
                RecognizeMessage msg = null;
                try {
                    // Blocks until startRecognize queues a request; an interrupt is logged and the
                    // loop tests running again.
                    msg = messageQueue.take();
                } catch (InterruptedException e) {
                    Logging.w(TAG, "InterruptedException ");
                    continue;
                }
                if (null != msg) {
                    setStatus(RecognizeStatus.RUNNING);
                    runMsg = msg;
                    // Posted before processing starts, so onStart reaches the main thread ahead of
                    // any onResult for this request.
                    mMsgHandler.sendMessage(mMsgHandler.obtainMessage(MSG_UI_START, msg));
                    try {
                        processMessage(msg);
                    } catch (Exception e) {
                        // An exception from processing becomes ERROR_PROCESS_EXCEPTION, so the
                        // status still returns to IDLE and the finish message is still posted.
                        msg.setErrorCode(SpeechError.ERROR_PROCESS_EXCEPTION);
                        Logging.d(TAG, "", e);
                    }
                    setStatus(RecognizeStatus.IDLE);
                    mMsgHandler.sendMessage(mMsgHandler.obtainMessage(MSG_UI_FINISH, msg));
                    msg = null;
                }
            }
        }

        public void postMessage(RecognizeMessage selfMessage) {
            // Records the request before queuing it, so stopRecognize can mark it even before the
            // worker takes it.
            runMsg = selfMessage;
            messageQueue.add(selfMessage);
        }

        public RecognizeMessage getRun() {
            return runMsg;
        }
    }

    /**
     * Synchronized on the recognizer, the same lock startRecognize holds while it reads and sets
     * the status.
     */
    private synchronized void setStatus(RecognizeStatus status) {
        mStatus = status;
    }

    /**
     * Overrides dispatchMessage, so every message on this main-looper handler is routed here by
     * its what; a message with no RecognizeMessage, or one arriving while no instance exists, is
     * logged and dropped.
     */
    private static Handler createHandler(Context ctx) {
        Handler ret = new Handler(ctx.getMainLooper()) {
            public void dispatchMessage(android.os.Message msg) {
                if (mSelf == null) {
                    Logging.d(TAG, "mMsgHandler UI null");
                    return;
                }
                RecognizeMessage selfMsg = (RecognizeMessage) msg.obj;
                if (null == selfMsg) {
                    Logging.d(TAG, "mMsgHandler obj null");
                    return;
                }
                switch (msg.what) {
                    case MSG_UI_START:
                        mSelf.callbackUiStart(selfMsg);
                        break;
                    case MSG_UI_RESULT:
                        mSelf.callbackUiResult(selfMsg);
                        break;
                    case MSG_UI_FINISH:
                        // Zero means the request ended without error; otherwise it holds the code
                        // set by the format, library, engine, cancel or exception path.
                        int error = selfMsg.getErrorCode();
                        mSelf.callbackUiFinish(selfMsg, error);
                        break;
                }
            }
        };
        return ret;
    }

    /**
     * Each callback skips a null listener and logs any exception the listener throws, so a failing
     * listener cannot break the main-thread handler.
     */
    private void callbackUiFinish(RecognizeMessage msg, int errorCode) {
        try {
            if (null != msg.getListener()) {
                msg.getListener().onFinish(msg.getParam(), errorCode);
            }
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
    }

    private void callbackUiStart(RecognizeMessage msg) {
        try {
            if (null != msg.getListener()) {
                msg.getListener().onStart(msg.getParam());
            }
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
    }

    private void callbackUiResult(RecognizeMessage msg) {
        try {
            if (null != msg.getListener()) {
                msg.getListener().onResult(msg.getParam(), msg.getResult());
            }
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
    }

    /**
     * Runs on the worker thread; each error it meets is stored on selfMsg rather than thrown, for
     * the finish callback.
     */
    private void processMessage(RecognizeMessage selfMsg) {
        IAudioInputStream input = selfMsg.getInput();
        Logging.d(TAG, "processMessage open");
        input.open();
        // Only 16 kHz mono is accepted because every byte offset below assumes 32 bytes per
        // millisecond; the input is closed before the early return.
        if (input.getSampleRate() != SAMPLE_16K || input.getChannels() != 1) {
            selfMsg.setErrorCode(SpeechError.ERROR_AUDIO_FORMAT);
            input.close();
            return;
        }
        // The library is set up for each request with the folder from getInstance; if the native
        // library is not loaded, the request ends with ERROR_LOCAL_ENGINE_LIBRARY.
        mAitalkConfig.initLibrary(mFolderPath);
        if (!mAitalk.isJniLoaded()) {
            selfMsg.setErrorCode(SpeechError.ERROR_LOCAL_ENGINE_LIBRARY);
            input.close();
            return;
        }
        mAitalk.onActivityCreate();
        mVadHelper.startCommonRecorder();
        // Reads at most one second (32000 bytes) per pass.
        byte[] buffer = new byte[ONE_SEC_SIZE];
        int readPos = 0;
        int segIndex = 0;
        while (!mIsCancel) {
            // At the end of the data, endData flushes the VAD so its last segments are transcribed
            // before the loop stops.
            if (readPos >= input.getDataLength()) {
                Logging.d(TAG, "--2.2-- read end.");
                mVadHelper.endData();
                int[] vads = mVadHelper.getResult();
                processVadData(selfMsg, vads, input, segIndex);
                break;
            }
            // A seek is needed on every pass because processVadData moves the read position back
            // to earlier segment starts.
            input.seekTo(readPos);
            // Example: 70000 bytes of data are read in passes of 32000, 32000 and 6000 bytes.
            int maxRead = input.getDataLength() - readPos;
            if (maxRead > buffer.length) {
                maxRead = buffer.length;
            }
            int readLen = input.readData(buffer, 0, maxRead);
            if (readLen <= 0) {
                Logging.d(TAG, "--2.3-- read end.");
                mVadHelper.endData();
                int[] vads = mVadHelper.getResult();
                processVadData(selfMsg, vads, input, segIndex);
                break;
            }
            readPos += readLen;
            // Segments the VAD has closed so far are transcribed now; segIndex counts only
            // transcribed segments, which keeps numbering continuous across passes.
            mVadHelper.appendData(buffer, readLen);
            int[] vads = mVadHelper.getResult();
            // 当前一个buffer处理完之前，selfMsg.getErrorCode 一般都返回0.
            segIndex += processVadData(selfMsg, vads, input, segIndex);
            if (selfMsg.getErrorCode() != 0) {
                Logging.d(TAG, "--2.4-- error " + selfMsg.getErrorCode());
                break;
            }
        }
        input.close();

        Logging.d(TAG, "processMessage finish mIsStop=" + mIsCancel);

        mVadHelper.close();
        mAitalk.onActivityDestroy();
    }

    /**
     * @param selfMsg      本地自己的消息
     * @param vads         一个长数组，【0，1】是第一段的起止时间，【2，3】是第二段的起止时间。单位10毫秒
     * @param input        音频输入
     * @param segIndexBase 段序号的起始值
     * @return 处理了多少段vad。
     */
    private int processVadData(RecognizeMessage selfMsg, int[] vads, IAudioInputStream input, int segIndexBase) {
        // Null or empty VAD output means no segment has closed yet.
        if (null == vads || vads.length == 0) {
            return 0;
        }
        int segIndex = 0;
        // Values are read as (begin, end) pairs; the vads.length - 1 bound ignores an odd final
        // value.
        for (int i = 0; i < vads.length - 1; i += 2) {
            int beginTime = vads[i];
            int endTime = vads[i + 1];
            if (mIsCancel) {
                break;
            }
            Logging.d(TAG, "--2.2-- trans b=" + beginTime + " e=" + endTime + " i=" + (segIndex + segIndexBase));
            // Units of 10 ms become bytes at 320 per unit: begin 150 and end 400 give 250 x 320 =
            // 80000 bytes (2.5 s), read from offset 48000.
            int bufferLen = (endTime - beginTime) * VAD_TIME_UNIT * ONE_MS_LEN;
            //如果没有超过20秒，则传给aitalk。
            if (bufferLen < AITALK_MAX_SIZE * 2 && bufferLen > 0) {
                byte[] buffer = new byte[bufferLen];
                input.seekTo(beginTime * VAD_TIME_UNIT * ONE_MS_LEN);
                input.readData(buffer, 0, bufferLen);
                // 处理音频
                processAitalkData(selfMsg, buffer, beginTime, endTime, segIndex + segIndexBase);
                // An engine error stops the remaining segments; the count returned still covers
                // the segments finished before it.
                if (selfMsg.getErrorCode() != 0) {
                    return segIndex;
                }
                segIndex++;
            } else {
                Logging.d(TAG, "--2.2-- error max length");
            }
        }
        return segIndex;
    }

    /**
     * 发送单段音频到aitalk，并等待结果。
     * @param buffer 原始音频数据
     * @param begin  起始时间，单位10毫秒
     * @param end    结束时间，单位10毫秒
     * @param seg    段序号
     */
    private void processAitalkData(final RecognizeMessage selfMsg, byte[] buffer, final int begin, final int end, final int seg) {
        // The engine calls this for the current segment; both callbacks set resultOver, which ends
        // the wait at the end of this method.
        IAitalkListener listener = new IAitalkListener() {
            @Override
            public void onResults(JSONArray results) {
                // The JSON string combines the engine results with the segment number and its
                // begin and end times in 10 ms units.
                String jsonResult = ResultUtil.getJsonResult(results, seg, begin, end);
                selfMsg.setResult(jsonResult);
                Logging.d(TAG, "--2.5-- result" + jsonResult);
                selfMsg.setResultOver(true);
                selfMsg.setLastResultTime(SystemClock.elapsedRealtime());
                // Each segment's result goes in its own object, which the next segment can't overwrite.
                RecognizeMessage resultMsg = new RecognizeMessage();
                resultMsg.setListener(selfMsg.getListener());
                resultMsg.setParam(selfMsg.getParam());
                resultMsg.setResult(jsonResult);
                mMsgHandler.sendMessage(mMsgHandler.obtainMessage(MSG_UI_RESULT, resultMsg));
            }

            @Override
            public void onError(int error) {
                selfMsg.setErrorCode(error);
                selfMsg.setResultOver(true);
                Logging.d(TAG, "--2.4-- end " + error);
            }
        };
        // Reset before startTalk so a true left by the previous segment does not end this
        // segment's wait early.
        selfMsg.setResultOver(false);

        mAitalk.startTalk(listener, null);
        byte[] tmp = null;
        int pos = 0;
        // Sends the segment in chunks of at most 320000 bytes: a 480000-byte segment (15 s) goes
        // as 320000 and then 160000.
        while (pos < buffer.length) {
            if (buffer.length - pos < AITALK_MAX_SIZE) {
                tmp = new byte[buffer.length - pos];
            } else {
                tmp = new byte[AITALK_MAX_SIZE];
            }
            System.arraycopy(buffer, pos, tmp, 0, tmp.length);
            while (true) {
                int ret = mAitalk.appendData(tmp, tmp.length);
                Logging.d(TAG, "--2.3-- append " + tmp.length + " ret=" + ret);
                // Only ERROR_AITALK_FULL repeats the same chunk after a 40 ms pause; any other
                // return value, including other errors, moves on to the next chunk.
                if (ret != ERROR_AITALK_FULL) {
                    pos += tmp.length;
                    break;
                }
                SystemClock.sleep(GET_RESULT_WAIT_DELAY);
            }
        }

        // After endData the worker polls every 40 ms until a callback marks the result over or the
        // request is cancelled; a cancel can return before the segment's result arrives.
        mAitalk.endData();
        while (!selfMsg.isResultOver() && !mIsCancel) {
            SystemClock.sleep(GET_RESULT_WAIT_DELAY);
        }
    }

    /**
     * CpuFeature.setArm64 is a static call, so the flag is not tied to this instance.
     */
    public void setArm64(boolean isArm64) {
        CpuFeature.setArm64(isArm64);
    }


    /**
     * 语音转写SDK的版本号
     */
    private static final String CURRENT_VERSION = "03.1002";

    /**
     * 返回版本号
     */
    public String checkVersion() {
        // Returns the fixed SDK version string; the engine is not queried.
        return CURRENT_VERSION;
    }
}
