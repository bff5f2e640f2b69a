/*
 * Runs a local speech recognition engine behind a single worker thread that handles engine setup,
 * teardown and each recognition session. Public calls from the caller's thread post MSG_START,
 * MSG_ON_CREATE or MSG_ON_DESTROY items to the worker's queue, and the worker handles them one at
 * a time in posting order, so init, start and release never overlap. Audio is fed from the
 * caller's thread through appendData and closed with endData or stopTalk while the worker is
 * inside the accessor's startTalk call. The volatile mStatus, changed after construction only
 * through the synchronized changeStatus, is the shared state both sides read to decide whether a
 * call is allowed.
 */
package com.iflytek.recinbox.sdk.aitalk.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.iflytek.base.aitalk.Aitalk5;
import com.iflytek.recinbox.sdk.aitalk.interfaces.IAitalkEngine;
import com.iflytek.recinbox.sdk.aitalk.interfaces.IAitalkListener;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;
import com.iflytek.recinbox.sdk.utils.BaseThread;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;

public class AitalkRecognizer implements IAitalkEngine {

    private final static String TAG = "Record_AitalkEng";
    /**
     * Minimum time in milliseconds between posting a start and letting endData or stopTalk go
     * ahead.
     */
    private final static int STOP_DELAY_TIME = 500;
    public static final int MSG_START = 1;
    public static final int MSG_ON_DESTROY = 2;
    public static final int MSG_ON_CREATE = 3;
    private Aitalk5Accessor mAitalkAccessor;
    private IAitalkListener mExtendListener;
    private AitalkThread mAitalkThread;

    /**
     * Written by the worker thread and polled by caller threads, hence volatile. A good init moves
     * it from Uninit through Initiating to Idle, and each session moves it from Idle to Running
     * and back to Idle.
     */
    private volatile AitalkStatus mStatus = AitalkStatus.Uninit;
    private enum AitalkStatus {
        Uninit,
        Initiating,
        Idle,
        Running,
    }

    private AitalkConfig mConfig;
    private long mStartTime = 0;

    public AitalkRecognizer(Context context, AitalkConfig config) {
        mStatus = AitalkStatus.Uninit;
        mAitalkAccessor = new Aitalk5Accessor();
        mConfig = config;
    }

    /**
     * Posts a release instead of destroying directly, so the engine is torn down on the worker
     * after any queued start has finished. Does nothing if the worker was never created.
     */
    public void onActivityDestroy() {

        if(null == mAitalkThread) {
            return ;
        }

        MessageItem m = new MessageItem();
        m.what = MSG_ON_DESTROY;
        mAitalkThread.postMessage(m);
    }

    /**
     * Creates the worker if needed and queues an init, so the engine can be loaded before the
     * first startTalk.
     */
    public void onActivityCreate() {
        if(null == mAitalkThread) {
            createThread();
        }
        MessageItem m = new MessageItem();
        m.what = MSG_ON_CREATE;
        mAitalkThread.postMessage(m);
    }

    public boolean isJniLoaded() {
        return Aitalk5.isJniLoaded();
    }

    /**
     * Shares the object lock with createThread, so the two never interleave. Pending queue items
     * are dropped first so the worker does not run them. Afterwards the null thread makes
     * appendData, endData and stopTalk return early.
     */
    public synchronized void destroy() {
        if(null != mAitalkThread) {
            mAitalkThread.clear();
            mAitalkThread.stop(0);
            mAitalkThread = null;
        }

        if(null != mAitalkAccessor) {
            mAitalkAccessor.destroy();
            mAitalkAccessor = null;
        }
        mExtendListener = null;
    }

    public void startTalk(IAitalkListener listener, Bundle bundle) {
        if(null == mAitalkThread) {
            createThread();
        }

        // Polls up to 50 times at 50 ms, about 2.5 s in all, for a pending init to reach Idle. The
        // loop exits early on Idle; otherwise it falls through and the state is checked below.
        if(AitalkStatus.Idle != mStatus) {
            for(int i = 0; i < 50; i++) {
                SystemClock.sleep(50); //等待init完成消息发出

                if(AitalkStatus.Idle == mStatus) {
                    break;
                }
            }
            Logging.d(TAG, "startTalk wait init OK.");
        }

        int error = 0;
        // A null listener returns only after the worker has been created and the wait above has
        // run.
        if(null == listener) {
            return ;
        }

        // Errors are chosen in order, with later ones overriding. Initiating after the wait gives
        // an init error. Running gives busy and also stops the session in progress. A missing
        // native library overrides both. Uninit is not rejected here; the worker reports it when
        // it handles MSG_START.
        if(AitalkStatus.Initiating == mStatus) {
            error = SpeechError.ERROR_LOCAL_ENGINE_INIT;
        } else if(AitalkStatus.Running == mStatus) {
            error = SpeechError.ERROR_LOCAL_ENGINE_BUSY;
            mAitalkAccessor.stopTalk();
        }

        if(!Aitalk5.isJniLoaded()) {
            error = SpeechError.ERROR_LOCAL_ENGINE_LIBRARY;
        }

        // The error codes are treated as positive; 0 means the start may go ahead.
        if(0 < error) {
            listener.onError(error);
            return;
        }

        // Stored before posting so the worker's failure path and the result callbacks reach this
        // listener.
        mExtendListener = listener;

        MessageItem m = new MessageItem();
        m.what = MSG_START;
        mAitalkThread.postMessage(m);
        // Taken when the start is posted, not when the engine starts. stopTalk and endData use it
        // to hold back an early stop.
        mStartTime = SystemClock.elapsedRealtime();

        // Waits up to another 2.5 s so the caller's first appendData finds the engine ready. On
        // timeout it returns anyway, and appendData is rejected until the state is Running.
        if(!mAitalkAccessor.isCanAppendData()) {  //等待可以追加音频
            for(int i = 0; i < 50; i++) {
                SystemClock.sleep(50);
                if(mAitalkAccessor.isCanAppendData()) {
                    break;
                }
            }
        }
        Logging.d(TAG, "startTalk state ok.");
    }

    @Override
    public void cancelTalk(IAitalkListener listener) {
        mAitalkAccessor.stopTalk();
        Logging.d(TAG, "cancelTalk ok.");
    }

    public boolean isIdle() {
        Logging.i(TAG, "isIdle " + mStatus);
        return AitalkStatus.Idle == mStatus;
    }

    public boolean isRunning() {
        Logging.i(TAG, "isRunning " + mStatus);
        return AitalkStatus.Running == mStatus;
    }

    public void stopTalk(IAitalkListener listener) {

        if(null == mAitalkThread) {
            Logging.e(TAG, "stopTalk NULL mAitalkThread");
            return;
        }

        // If less than 500 ms have passed since startTalk posted the start, sleeps a full 500 ms
        // rather than the remainder. For example, a call made 200 ms after the start continues
        // about 700 ms after it.
        long period = SystemClock.elapsedRealtime() - mStartTime;
        if(period < STOP_DELAY_TIME) {
            SystemClock.sleep(STOP_DELAY_TIME); //sleep会丢数据？
        }

        mAitalkAccessor.stopTalk();
    }


    public int appendData(final byte[] buff, final int len) {

        if(null == mAitalkThread) {
            Logging.e(TAG, "appendData NULL mAitalkThread");
            return SpeechError.ERROR_LOCAL_ENGINE_INIT;
        }

        // Audio is accepted only while the worker is inside a session. In any other state the init
        // error code is returned and the bytes are dropped. A nonzero result from the accessor is
        // logged and passed back unchanged.
        if(AitalkStatus.Running == mStatus) {
            int ret = mAitalkAccessor.appendData(buff, len);
            if(0 != ret) {
                Logging.e(TAG, "appendData  ret" + ret);
            }
            return ret;
        }

        Logging.e(TAG, "appendData  mStatus error." + mStatus);
        return SpeechError.ERROR_LOCAL_ENGINE_INIT;
    }

    public int endData() {
        if(null == mAitalkThread) {
            Logging.e(TAG, "endData NULL mAitalkThread");
            return SpeechError.ERROR_LOCAL_ENGINE_INIT;
        }

        long period = SystemClock.elapsedRealtime() - mStartTime;
        if(period < STOP_DELAY_TIME) {
            SystemClock.sleep(STOP_DELAY_TIME); //sleep会丢数据？
        }

        if(AitalkStatus.Running == mStatus) {
            // Raises the worker's priority before the final data is signalled. onStartAitalk sets
            // it back to normal once the accessor's startTalk returns.
            mAitalkThread.setPriority(Thread.MAX_PRIORITY);
            int ret = mAitalkAccessor.endData();
            Logging.e(TAG, "endData ret=" + ret);
            return ret;
        }

        Logging.e(TAG, "endData  mStatus error." + mStatus);
        // Returns -1 rather than an engine error code when no session is running.
        return -1;
    }



    /**
     * Allowed moves are: Initiating only from Idle or Uninit, Running only from Idle, Idle from
     * any state but Uninit, and Uninit from any state. A refused move leaves mStatus unchanged and
     * returns false.
     */
    private synchronized boolean changeStatus(AitalkStatus status) {
        Logging.d(TAG, "changeStatus " + mStatus + " ==>" + status);

        boolean b_ret = true;
        if(status == AitalkStatus.Initiating) {
            if((mStatus != AitalkStatus.Idle) && (mStatus != AitalkStatus.Uninit)) {
                Logging.d(TAG, " changeStatus error " + mStatus);
                return false;
            }
        }

        if(status == AitalkStatus.Running) {
            if(mStatus != AitalkStatus.Idle) {
                Logging.d(TAG, " changeStatus error " + mStatus);
                return false;
            }
        }

        if(status ==AitalkStatus.Idle) {
            if((mStatus == AitalkStatus.Uninit)) {
                Logging.d(TAG, " changeStatus error " + mStatus);
                return false;
            }
        }

        if(b_ret) {
            mStatus = status;
        }
        return b_ret;
    }

    /**
     * Passed to the accessor for every session. It calls the accessor's stopTalk before
     * forwarding, so the caller hears of a result or error only after that stop. onError also
     * calls endData first. Forwarding is skipped with a log once destroy has cleared the caller's
     * listener.
     */
    private IAitalkListener mSelfAitalklistener = new IAitalkListener() {

        @Override
        public void onResults(JSONArray results) {
            mAitalkAccessor.stopTalk();
            if(mExtendListener != null) {
                mExtendListener.onResults(results);
            } else {
                Logging.d(TAG, "onResults mExtendListener = null");
            }
        }

        @Override
        public void onError(int error) {
            mAitalkAccessor.endData();
            mAitalkAccessor.stopTalk();
            if(mExtendListener != null) {
                mExtendListener.onError(error);
            } else {
                Logging.d(TAG, "onError mExtendListener = null");
            }
        }
    };


    private class MessageItem {
        int what;
    }

    /**
     * Worker thread that owns a blocking queue of MessageItem and runs the queued init, start and
     * release work.
     */
    private class AitalkThread extends BaseThread {

        private LinkedBlockingQueue<MessageItem> mQueueMessage;
        AitalkThread() {
            mQueueMessage = new LinkedBlockingQueue<MessageItem>();
        }

        public void postMessage(MessageItem m) {
            mQueueMessage.add(m);
        }

        /**
         * Drops queued items without waiting; an item the worker has already taken still runs.
         */
        public void clear() {
            while(!mQueueMessage.isEmpty()) {
                mQueueMessage.poll();
            }
        }

        /**
         * take blocks until an item arrives. An interrupt is logged, and the loop then re-checks
         * the running flag inherited from BaseThread, so it ends only once that flag is false.
         */
        protected void threadProc() {
            while(running) {
                try {
                    MessageItem m = mQueueMessage.take();
                    processMessage(m);
                } catch (InterruptedException e) {
                    Logging.i(TAG, "threadProc exit InterruptedException");
                }
            }
        }

        /**
         * Unknown codes are logged and ignored.
         */
        private void processMessage(MessageItem m) {
            switch (m.what) {
                case MSG_START: {
                    onStartAitalk(m);
                    break;
                }

                case MSG_ON_DESTROY: {
                    onReleaseAitalk();
                    break;
                }

                case MSG_ON_CREATE: {
                    checkAndInitEngine();
                    break;
                }

                default: {
                    Logging.e(TAG, "processMessage error " + m.what);
                    break;
                }
            }
        }

        /**
         * Inits on demand, so a start works even without an earlier onActivityCreate. If init
         * failed, the state is still Uninit and the move to Running is refused, so
         * ERROR_LOCAL_ENGINE_RES is reported. ERROR_LOCAL_ENGINE_STATE is the default for any
         * other refusal.
         */
        private void onStartAitalk(MessageItem m) {
            checkAndInitEngine();

            boolean b_ret = false;
            Logging.i(TAG, "onStartAitalk begin " );
            final String scene = AitalkConfig.SCENE_WFST;
            int error = SpeechError.ERROR_LOCAL_ENGINE_STATE;

            if(AitalkStatus.Uninit == mStatus) {
                error = SpeechError.ERROR_LOCAL_ENGINE_RES;
            }

            b_ret = changeStatus(AitalkStatus.Running);
            if(b_ret) {
                // The worker runs at priority 2, below Thread.NORM_PRIORITY, for the whole
                // accessor call. The state returns to Idle as soon as that call returns.
                setPriority(2);
                mAitalkAccessor.startTalk(scene, mSelfAitalklistener, "");
                setPriority(Thread.NORM_PRIORITY);
                changeStatus(AitalkStatus.Idle);
            } else {
                mExtendListener.onError(error);
            }
            Logging.i(TAG, "onStartAitalk end " );
        }

        /**
         * changeStatus never refuses Uninit, so the accessor is destroyed on every release. A
         * later MSG_ON_CREATE or MSG_START then finds Uninit and calls initEngine again on the
         * same accessor.
         */
        private void onReleaseAitalk() {

            boolean b_ret = false;
            Logging.i(TAG, "onReleaseAitalk begin " );
            b_ret = changeStatus(AitalkStatus.Uninit);
            if(b_ret) {
                mAitalkAccessor.destroy();
            }
            Logging.i(TAG, "onReleaseAitalk end " );
        }


        /**
         * Acts only from Uninit. On a nonzero init code the state falls back to Uninit, so the
         * next message tries the init again.
         */
        private int checkAndInitEngine() {
            int ret_code = 0;
            if(mStatus == AitalkStatus.Uninit) {

                Logging.i(TAG, "checkAndInit begin " );
                changeStatus(AitalkStatus.Initiating);
                ret_code = initEngine();
                if(ret_code != 0) {
                    changeStatus(AitalkStatus.Uninit);
                } else {
                    changeStatus(AitalkStatus.Idle);
                }
                Logging.i(TAG, "checkAndInit end " );
            }
            return ret_code;
        }

        private int initEngine() {
            return mAitalkAccessor.initEngine(mConfig.getResPath(), mConfig.getResVer());
        }
    }

    /**
     * Checks again under the lock so that concurrent startTalk and onActivityCreate calls create
     * only one worker.
     */
    private synchronized void createThread() {
        if(null == mAitalkThread) {
            mAitalkThread = new AitalkThread();
            mAitalkThread.setName("Aitalk4RunThread");
            mAitalkThread.start();
        }
    }
}
