/*
 * Runs speech recognition sessions through the static MSC native calls. The order is initialize
 * (init plus login), then sessionBegin, then putAudioData calls with getResultStatus and getResult
 * polling, then endPutData, and finally sessionEnd. The init and login flags are static and
 * guarded by mInitLock, so all engine instances share one MSC initialization. Each instance keeps
 * its own session id, last error code, last result bytes and an MSCSessionInfo output holder that
 * every native call overwrites. When MSC logging is on, MscLogger mirrors the session begin,
 * audio, results, errors and session end to files.
 */
package com.iflytek.msc.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.iflytek.msc.Config.IMscConfig;
import com.iflytek.msc.Config.SpeechConfig;
import com.iflytek.msc.MSC;
import com.iflytek.msc.MSCSessionInfo;
import com.iflytek.recinbox.sdk.log.Logging;

/**
 * @brief MSC引擎类
 * @details 封装了MSC的调用
 */
public class MscEngine {
    /**
     * The thread id is appended to this tag in initialize.
     */
    private String TAG = "Record_MscEngine_";
    //引擎是否初始化成功
    private static boolean mInitOK = false;

    /**
     * Static flag, set by mspLogin and cleared by unInitialize; setMspParams and getMspParams do
     * nothing while it is false.
     */
    private static boolean mIsLoginOk = false;

    /**
     * Shared output holder for every native call, so its error code, statuses and buffer describe
     * only the most recent call.
     */
    private MSCSessionInfo mOutParams = new MSCSessionInfo();
    private String mThreadId = "";

    /**
     * Null when no session is open; putData, getSessionParams and sessionEnd check for this.
     */
    private char[] mSessionID = null;

    private int mErrorCode = 0;
    /**
     * Set by endPutData and cleared by sessionBegin; it decides whether getResultStatus checks the
     * recognizer status before polling.
     */
    private boolean mIsPutDataDone = false;
    private byte[] mResult = null;
    /**
     * Elapsed-realtime stamp of the last status log line, used to throttle that logging.
     */
    private long mLastLog;

    private static Object mInitLock = new Object();

    /**
     * This logger has an empty thread id because mThreadId is still empty here; initialize
     * replaces it.
     */
    private MscLogger mLogger = new MscLogger(mThreadId);

    private IMscConfig mConfig = null;

    private Bundle mRunParam;
    /**
     * Audio status codes passed to QISRAudioWrite, and result status codes read back from
     * mOutParams.
     */
    private static final int ISR_AUDIO_SAMPLE_CONTINUE = 2; // 音频还有数据
    private static final int ISR_AUDIO_SAMPLE_LAST = 4; // 音频写入结束
    private static final int GETRES_STATUS_PART = 0;
    private static final int GETRES_STATUS_NO = 2;   // 尚无结果
    private static final int GETRES_STATUS_OVER = 5; // 正常结束，所有结果已经拿完

    public MscEngine(Context ctx, IMscConfig msc) {
        mConfig = msc;
    }

    /**
     * @param threadId 线程标识
     * @return 初始化结果 true:成功，false:失败
     * @fn initialize
     * @brief 初始化讯飞语音引擎并登录
     * @details 引擎已初始化时不再重复初始化
     */
    public boolean initialize(String threadId) {
        mThreadId = threadId;
        TAG = "Record_MscEngine_" + mThreadId;
        mLogger = new MscLogger(mThreadId);
        String initParams = mConfig.getInitParam();
        Logging.i(TAG, "initParams = " + initParams);
        // QISRInit is retried on each call until it succeeds once in the process; after that,
        // calls just log and return the shared flag.
        synchronized (mInitLock) {
            if (!mInitOK) {
                mErrorCode = MSC.QISRInit(initParams.getBytes());
                Logging.i(TAG, "init msc result : " + mErrorCode);
                if (0 != mErrorCode) {
                    mInitOK = false;
                } else {
                    mInitOK = true;
                }
                // Login is attempted even when init failed. It overwrites mErrorCode, so
                // afterwards getErrorCode reports the login result, not the init result.
                mspLogin();
            } else {
                Logging.i(TAG, "msc is init OK");
            }
        }
        // Reports init success only; a failed login does not change this value.
        return mInitOK;
    }

    /* 设置MSC的appid */
    public void setMscId(final String mscId) {
        ((SpeechConfig)mConfig).setAppId(mscId);
    }

    /**
     * fn UnInitialize
     *
     * @brief 反初始化
     */
    public void unInitialize() {
        // Clears both shared flags under the init lock, so the next initialize on any instance
        // runs QISRInit and login again.
        synchronized (mInitLock) {
            mInitOK = false;
            if (mIsLoginOk) {
                MSC.QMSPLogOut();
                mIsLoginOk = false;
            }
            MSC.QISRFini();
        }
    }

    // 用户登录
    private boolean mspLogin() {
        // Any earlier login is closed first, and mIsLoginOk stays false unless QMSPLogin returns
        // 0.
        MSC.QMSPLogOut();
        mIsLoginOk = false;
        String param = mConfig.getLoginParam();
        mErrorCode = MSC.QMSPLogin(mConfig.getUserId(), mConfig.getUserPass(), param.getBytes());
        if (0 != mErrorCode) {
            mIsLoginOk = false;
        } else {
            mIsLoginOk = true;
        }
        Logging.d(TAG, "mspLogin status=" + mIsLoginOk + " ret=" + mErrorCode + " param=" + param);
        return mIsLoginOk;
    }

    public boolean sessionBegin(Bundle params) {
        // If init never succeeded, the engine tears down and retries with the stored thread id; a
        // failed retry returns before any session state changes.
        if (!mInitOK) {
            //try to init again
            Logging.d(TAG, "unInitialze");
            unInitialize();
            Logging.d(TAG, "initialize again");
            if (!initialize(mThreadId)) {
                return false;
            }
        }

        mRunParam = params;

        String param = mConfig.getSessionParam(params);
        String grammar = "";
        // Clearing this makes getResultStatus gate polling on the recognizer status again until
        // endPutData is called.
        mIsPutDataDone = false;
        Logging.d(TAG, "sessionBegin enter grammar= " + grammar + ", params= " + param);
        // The grammar is always empty here. A null session id is possible, and the error code is
        // taken from mOutParams.
        mSessionID = MSC.QISRSessionBegin(grammar.getBytes(), param.getBytes(), mOutParams);
        String strId = "none";
        if (null != mSessionID) {
            strId = new String(mSessionID);
        }
        Logging.d(TAG, "sessionBegin end: ret =" + mOutParams.getQisrErrCode() + " sessionid=" + strId);
        //严格禁止修改这个值mErrorCode的值
        mErrorCode = mOutParams.getQisrErrCode();
        // This is called even with a null id; with logging on, the logger then only closes its
        // files.
        mLogger.onSessionBegin(mSessionID, param);
        // Success is judged by the error code, not by whether a session id came back.
        return 0 == mErrorCode;
    }

    public char[] getSessionId() {
        return mSessionID;
    }

    public void sessionEnd(String sReason) {
        if (null == mSessionID) {
            return;
        }

        // The sid is queried before QISRSessionEnd, while the session is still open.
        mLogger.onSessionEnd(getSessionParams("sid"));

        MSC.QISRSessionEnd(mSessionID, sReason.getBytes());
        // Clearing the id turns later putData into a false return and a repeated sessionEnd into a
        // no-op.
        mSessionID = null;
    }

    public boolean putAudioData(byte[] waveData, int waveLen) {
        return putData(waveData, waveLen, ISR_AUDIO_SAMPLE_CONTINUE);
    }

    public boolean endPutData() {
        byte[] data = new byte[0];
        // The flag is set before the final empty write with LAST status, so getResultStatus polls
        // without the recognizer-status gate from now on.
        mIsPutDataDone = true;
        return putData(data, 0, ISR_AUDIO_SAMPLE_LAST);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    // audioStatus :compatible with MSC
    private boolean putData(byte[] waveData, int waveLen, int audioStatus) {
        if (null == mSessionID) {
            return false;
        }
        // Success comes from the return value, while mErrorCode takes the code in mOutParams; the
        // audio is logged even when the write fails.
        int nRet = MSC.QISRAudioWrite(mSessionID, waveData, waveLen, audioStatus, mOutParams);

        mErrorCode = mOutParams.getQisrErrCode();
        //严格禁止修改这个值mErrorCode的值
        mLogger.appendData(waveData);
        return (0 == nRet);
    }

    private MscResultStatus getResultAndStatus() {
        // A null result is stored as is, so getResult returns null after an empty poll.
        mResult = MSC.QISRGetResult(mSessionID, mOutParams);

        mLogger.onResult(mResult);
        //严格禁止修改这个值mErrorCode的值
        mErrorCode = mOutParams.getQisrErrCode();
        if (0 == mErrorCode) {
            int resultStatus = mOutParams.getQisrRsltStatus();
            MscResultStatus status = MscResultStatus.noResult;
            // log the status at most once every 2 seconds
            if (SystemClock.elapsedRealtime() - mLastLog > 2000) {
                Logging.i(TAG, "getResult status="+resultStatus);
                mLastLog = SystemClock.elapsedRealtime();
            }
            // PART with data maps to hasResult and PART without data to noResult; OVER maps to
            // resultOver; NO and any other code map to noResult.
            switch (resultStatus) {
                case GETRES_STATUS_PART: {
                    if (null == mResult) {
                        status = MscResultStatus.noResult;
                    } else {
                        status = MscResultStatus.hasResult;
                    }
                    break;
                }
                case GETRES_STATUS_OVER: {
                    status = MscResultStatus.resultOver;
                    break;
                }
                case GETRES_STATUS_NO: {
                    status = MscResultStatus.noResult;
                    break;
                }
                default:
                    break;
            }
            return status;
        } else {
            Logging.i(TAG, "getResultAndStatus: error errorcode is " + mErrorCode);
            mLogger.onError(mErrorCode);
            return MscResultStatus.error;
        }
    }

    public MscResultStatus getResultStatus() {
        // Before endPutData, MSC is polled only when the last reported recognizer status is 0; any
        // other value returns noResult without a native call.
        if (!mIsPutDataDone) {
            if (0 != mOutParams.getQisrRecogStatus()) {
                return MscResultStatus.noResult;
            } else {
                Logging.i(TAG, "putData getResult");
                return getResultAndStatus();
            }
        } else {
            return getResultAndStatus();
        }
    }

    public byte[] getResult() {
        return mResult;
    }

    /**
     * Returns an empty string when there is no session, the key is null, the query fails or the
     * buffer is null.
     */
    public String getSessionParams(String key) {
        String sid = "";
        if (null != mSessionID && key != null) {
            int ret = MSC.QISRGetParam(mSessionID, key.getBytes(), mOutParams);
            if (ret == 0 && null != mOutParams.buffer) {
                sid = new String(mOutParams.buffer);
            }
        } else {
            Logging.d(TAG, "getSessionId null ");
        }
        return sid;
    }

    /**
     * @param key   参数名字
     * @param value 参数值
     * @return 如果返回0，表示成功，否则表示失败；
     * 参数为空或未登录时返回-1
     * @brief 设置msp中的参数
     */
    public int setMspParams(String key, String value) {
        if (null == key || null == value) {
            return -1;
        }
        if (!mIsLoginOk) {
            Logging.e(TAG, "setMspParams not login return");
            return -1;
        }
        int ret = MSC.QMSPSetParam(key.getBytes(), value.getBytes());
        Logging.i(TAG, "QMSPSetParam ret=" + ret + " key=" + key + " value=" + value);
        return ret;
    }

    /**
     * @param key 参数名字
     * @fn getMspParams
     * @brief 查询msp中的参数，结果只写入日志
     */
    public void getMspParams(String key) {
        if (null == key) {
            return;
        }
        if (!mIsLoginOk) {
            Logging.e(TAG, "getMspParams not login return");
            return;
        }
        // The value is only logged. This call also overwrites the shared mOutParams, which
        // getResultStatus reads for the recognizer status.
        int ret = MSC.QMSPGetParam(key.getBytes(), mOutParams);
        Logging.i(TAG, "QMSPGetParam ret=" + ret + " key=" + key + " ret=" + mOutParams);
    }

    /**
     * Holds the Bundle given to the last sessionBegin; it is stored even if that session failed to
     * open.
     */
    public Bundle getRunParam() {
        return mRunParam;
    }
}
