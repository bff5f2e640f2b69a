/*
 * Bridges the native Aitalk5 recognizer to Java. It registers itself as the engine callback,
 * serves the engine's file open and read requests from an AitalkResource, and turns engine results
 * into AitalkResult objects for an IAitalkListener. initEngine must run first, because the open
 * and read callbacks go through mRes. startTalk notifies the listener only after JniRunTask
 * returns, using whatever nativeMessage and nativeResult have stored in mResult and mErrorCode by
 * then. The flags mStopAppendData and mCanAppendData control whether appendData accepts audio
 * between engine start and stop.
 */
package com.iflytek.recinbox.sdk.aitalk.impl;

import com.iflytek.base.aitalk.Aitalk5;
import com.iflytek.recinbox.sdk.aitalk.entity.AitalkResult;
import com.iflytek.recinbox.sdk.aitalk.interfaces.IAitalkListener;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;

public class Aitalk5Accessor implements Aitalk5.IAitalkCallback {
    private static final String TAG = "Record_Aitalk5Ac";
    private static final int MSG_START_RECORD = 0x310;
    private static final int MSG_STOP_RECORD = 0x311;
    private static final int MSG_SPEECH_START = 0x401;
    private static final int MSG_SPEECH_END = 0x402;
    private static final int MSG_SPEECH_FLUSH_END = 0x403;
    private static final int MSG_SPEECH_NO_DETECT = 0x40F;
    private static final int MSG_RESPONSE_TIMEOUT = 0x410;
    private static final int MSG_SPEECH_TIMEOUT = 0x411;
    private static final int MSG_END_BY_USER = 0x412;
    private static final int MSG_HAVE_RESULT = 0x500;
    private static final int MSG_DEC_VAD_SPEECHEND = 0x506;
    private static final int MSG_ENGINE_STATE = 0x605;

    // 输出模式
    private static final int ES_PARAM_OUTTYPE = 13;
    private static final int ES_PARAM_OUTTYPE_ONEBEST = 0;
    private static final int ES_PARAM_OUTTYPE_CN = 1;

    // 引擎已启动的状态码
    private static final int AITALK_ERROR_STARTED = 29;
    private static final int AITALK_ERROR_ALREADY_STARTED = 31;

    private static final int ES_ACMODEL_CN_9M = 0;
    private static final int ES_PARAM_VAD = 103;
    private static final int ES_PARAM_TWOPASS = 202;
    private static final int ES_PARAM_TWOPASS_OFF = 0;

    private IAitalkListener mCallback = null;
    /**
     * Filled by nativeResult, cleared at each startTalk, and turned into JSON by resultCallback.
     */
    private final ArrayList<AitalkResult> mResult = new ArrayList<AitalkResult>();

    private AitalkResource mRes;
    /**
     * Set by endData and stop. Once it is true, appendData refuses input, and an engine-state
     * message that arrives afterwards stops the engine again.
     */
    private boolean mStopAppendData = false;
    /**
     * Becomes true when an engine-state message reports a running engine, and false again at every
     * stop. Callers read it through isCanAppendData.
     */
    private boolean mCanAppendData = false;
    /**
     * The code recorded by the last stop; startTalk reports it through onError only when it is
     * above zero. Stops from nativeResult, stopTalk and a speech timeout all pass zero.
     */
    private int mErrorCode = 0;

    // 先以空回调调用各回调入口，再注册本对象为回调
    public Aitalk5Accessor() {
        Aitalk5.setCallback(null);
        Aitalk5.onCallMessage(0);
        Aitalk5.onCallResult();
        Aitalk5.onJniOpenFile("");
        Aitalk5.onJniReadFile(0, 0, 0);
        Aitalk5.setCallback(this);
    }

    @Override
    public int nativeMessage(int msg) {
        // Most messages are only acknowledged. Only a speech timeout and an engine-state report
        // change state here.
        switch (msg) {
            case MSG_START_RECORD:
            case MSG_STOP_RECORD:
            case MSG_SPEECH_START:
            case MSG_SPEECH_END:
            case MSG_SPEECH_FLUSH_END:
            case MSG_SPEECH_NO_DETECT:
            case MSG_RESPONSE_TIMEOUT:
            case MSG_END_BY_USER:
            case MSG_HAVE_RESULT:
            case MSG_DEC_VAD_SPEECHEND:
                break;
            case MSG_SPEECH_TIMEOUT:
                // 语音超时，结束识别
                endData();
                // endData marks input as finished before stop. Stopping with zero records no
                // error, so startTalk later delivers whatever results were collected.
                stop(0);
                break;
            case MSG_ENGINE_STATE:
                int state = Aitalk5.JniGetEngineState();
                Logging.d(TAG, "MSG_ENGINE_STATE state=" + state);
                // States 0, AITALK_ERROR_STARTED and AITALK_ERROR_ALREADY_STARTED all count as a
                // running engine. Any other state, for example 5, stops with
                // ERROR_LOCAL_ENGINE_STATE, which startTalk reports through onError when it is
                // above zero.
                if (0 != state
                        && AITALK_ERROR_STARTED != state
                        && AITALK_ERROR_ALREADY_STARTED != state) {
                    Logging.d(TAG, "MSG_ENGINE_STATE error, state=" + state);
                    stop(SpeechError.ERROR_LOCAL_ENGINE_STATE);
                } else {
                    Logging.d(TAG, "MSG_ENGINE_STATE Start OK");
                    mCanAppendData = true;
                    // if stopAppendData happen
                    if (mStopAppendData) {
                        Logging.d(TAG, "MSG_ENGINE_STATE  but is stoped.");
                        // Input had already been ended before the engine reported that it was
                        // running, so the engine is stopped right away.
                        Aitalk5.JniStop();
                    }
                }

                break;
            default:
                Logging.e(TAG, "unkown  message: " + msg);
        }

        return 0;
    }

    @Override
    public int nativeReadFile(int id, int base, int len) {
        int ret = 0;
        int offset = 0;
        try {
            // Serves the request in chunks of at most READ_BUFF_LEN bytes. For len = 2.5 ×
            // READ_BUFF_LEN, that is two full chunks and one half chunk, each passed with its
            // offset within the request. The return values of JniOnReadResource are summed.
            while (offset < len) {
                int chunkLen = AitalkResource.READ_BUFF_LEN;
                if (len - offset < chunkLen) {
                    chunkLen = len - offset;
                }
                byte[] chunk = mRes.readFile(id, base + offset, chunkLen);
                ret += Aitalk5.JniOnReadResource(chunk, offset,
                        chunkLen);
                offset += chunkLen;
            }
        } catch (IOException e) {
            Logging.e(TAG, "onJniReadFile IOException");
        }
        return ret;
    }

    @Override
    public int nativeOpenFile(String name) {
        // mRes is set only by initEngine, so this callback depends on initEngine having run.
        return mRes.openFile(name);
    }

    @Override
    public int nativeResult() {
        int iResCount = 0;
        int iSlotCount = 0;
        int iItemCount = 0;
        iResCount = Aitalk5.JniGetResCount();
        Logging.d(TAG, "onCallResult: result count: " + iResCount);
        for (int iRes = 0; iRes < iResCount; iRes++) {
            // sentenceId is always 0 here, because the engine is not asked for one.
            int sentenceId = 0;
            iSlotCount = Aitalk5.JniGetSlotNumber(iRes);
            float confidence = Aitalk5.JniGetConfidence(iRes);
            Logging.d(TAG, "onCallResult res:" + (iRes + 1) + " sentenceId:"
                    + sentenceId + "  confidence:" + confidence + " SlotCount:"
                    + iSlotCount);
            AitalkResult rs = new AitalkResult(sentenceId, confidence,
                    iSlotCount);
            for (int iSlot = 0; iSlot < iSlotCount; iSlot++) {
                iItemCount = Aitalk5.JniGetItemNumber(iRes, iSlot);
                if (iItemCount > 10) {  // 每个slot最多取10项
                    Logging.e(TAG, "Error iItemCount " + iItemCount + "> MAX =>10");
                    // A slot that reports, say, 25 items keeps only items 0 to 9.
                    iItemCount = 10;
                }
                // A slot with zero or negative items is skipped entirely, so the slot list can be
                // shorter than the count stored in mSlot.
                if (iItemCount <= 0) {
                    Logging.e(TAG, "Error iItemCount < 0");
                    continue;
                }
                int[] itemIds = new int[iItemCount];
                String[] itemTexts = new String[iItemCount];
                String slotName = Aitalk5.JniGetSlotName(iRes, iSlot);
                float slot_conf = Aitalk5.JniGetSlotConfidence(iRes, iSlot);
                Logging.d(TAG, "onCallResult slot:" + (iSlot + 1)
                        + " iItemCount:" + iItemCount + " slotName:" + slotName
                        + " slot_cm=" + slot_conf);

                for (int iItem = 0; iItem < iItemCount; iItem++) {
                    itemIds[iItem] = Aitalk5.JniGetItemId(iRes, iSlot,
                            iItem);
                    itemTexts[iItem] = Aitalk5.JniGetItemText(iRes,
                            iSlot, iItem);
                    // A null text becomes an empty string, so every entry of itemTexts is
                    // non-null.
                    if (null == itemTexts[iItem]) {
                        itemTexts[iItem] = "";
                    }
                    Logging.d(TAG, "onCallResult slot item:"
                            + (iItem + 1) + " itemTexts:"
                            + itemTexts[iItem] + " itemIds " + itemIds[iItem]);
                }

                rs.addSlot(slotName, iItemCount, itemIds, itemTexts, slot_conf);

            }
            mResult.add(rs);
        }
        // Stopping with zero after collecting results makes startTalk deliver them through
        // onResults rather than onError.
        stop(0);
        return 0;
    }

    public void startTalk(String bnfFile, IAitalkListener cb, String caller) {
        // 如果未初始化aitalk lib
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "startTalk not found library");
            mCallback = cb;
            // When the native library is missing, the listener is stored only so the error can be
            // reported; the engine is not called.
            errorCallback(824022);
            return;
        }
        // bnfFile 为场景文件，例如短信："sms.irf"
        Logging.i(TAG, "start_1_ sceneName=" + bnfFile);
        Aitalk5.JniStart(bnfFile);
        // Per-session state is reset before JniRunTask, so results and error codes from an earlier
        // session are not reported again.
        mStopAppendData = false;
        mCanAppendData = false;
        mCallback = cb;
        mResult.clear();
        mErrorCode = 0;

        if (mStopAppendData) {
            Logging.i(TAG, "start_2.0_ is stopped.");
        } else {
            Logging.i(TAG, "start_2_ JniRunTask.");
            int runTaskCode = Aitalk5.JniRunTask();
            Logging.i(TAG, "start_3_ JniRunTask Finish ret=" + runTaskCode);

        }

        // Each startTalk makes exactly one listener call: onError when a positive code was
        // recorded, otherwise onResults, even when mResult is empty.
        if (mErrorCode > 0) {
            errorCallback(mErrorCode);
        } else {
            resultCallback();
        }

    }

    public void stopTalk() {
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "stopTalk not found library");
            return;
        }
        // Stops with code zero, so a session stopped this way still ends with onResults.
        stop(0);
    }

    public boolean isCanAppendData() {
        return mCanAppendData;
    }

    public int appendData(byte[] buff, int len) {
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "appendData not found library");
            return 0;
        }
        // 语音stop后，就不能在 AppendData 数据了
        if (mStopAppendData) {
            Logging.e(TAG, "appendData is StopAppendData");
            return 0;
        }
        // Returns the engine's value. Without the library, or after input has ended, it returns 0
        // without calling the engine.
        return Aitalk5.JniAppendData(buff, len);
    }

    public int endData() {
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "endData not found library");
            return 0;
        }
        // The flag is set before JniEndData, so any later appendData is refused and a later
        // engine-state message stops the engine.
        mStopAppendData = true;
        // 通知引擎数据输入结束
        return Aitalk5.JniEndData();
    }

    public void destroy() {
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "destroy not found library");
            return;
        }
        destroyEngine();
    }

    public int initEngine(String res, int version) {
        if (!Aitalk5.isJniLoaded()) {
            Logging.e(TAG, "initEngine not found library");
            return -1;
        }
        int ret = 0;
        // Every initEngine creates a new resource holder. A nonzero result from setResourceFile is
        // returned unchanged, and the engine is not created.
        mRes = new AitalkResource();
        ret = mRes.setResourceFile(res, version);
        if (0 != ret) {
            Logging.e(TAG, "creatAitalk resource ERROR ");
            return ret;
        }
        // creat asr engine.
        int typeCode = ES_ACMODEL_CN_9M;

        ret = Aitalk5.JniCreate("", typeCode);
        Logging.d(TAG, "ASR Create  langCode=" + typeCode + " ret=" + ret + " res=" + res);

        // These parameters are set after JniCreate whatever it returned: VAD and two-pass are set
        // to 0, and the output type to ES_PARAM_OUTTYPE_CN. The caller receives the JniCreate
        // value.
        Aitalk5.JniSetParam(ES_PARAM_VAD, 0);
        Aitalk5.JniSetParam(ES_PARAM_OUTTYPE, ES_PARAM_OUTTYPE_CN);
        Aitalk5.JniSetParam(ES_PARAM_TWOPASS, ES_PARAM_TWOPASS_OFF);

        return ret;
    }

    private void errorCallback(int error_id) {
        // Listener exceptions are caught and logged, so they never escape into startTalk or the
        // native callbacks.
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        try {
            mCallback.onError(error_id);
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
        Logging.v(TAG, "IRecognitionListener : hava error");
    }

    private void resultCallback() {
        if (mCallback == null) {
            Logging.v(TAG, "IRecognitionListener cb is null");
            return;
        }
        // If AitalkResultUtil.getSmsResult throws, this empty JSONArray is delivered instead.
        JSONArray result = new JSONArray();
        try {
            result = AitalkResultUtil.getSmsResult(mResult);
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }

        try {
            mCallback.onResults(result);
        } catch (Exception e) {
            Logging.e(TAG, "", e);
        }
        Logging.v(TAG, "IRecognitionListener : have result");
    }

    private void destroyEngine() {
        // Stops first, so any running session ends before JniDestroy. The resource is then closed
        // if initEngine created one.
        stop(0);
        int ret = Aitalk5.JniDestroy();
        if (null != mRes) {
            mRes.close();
        }
        Logging.d(TAG, " ASR engine destoryed! ret=" + ret);
    }

    // 停止识别并记录错误码
    private void stop(int errorCode) {
        Logging.d(TAG, " ASR stop begin!");
        // Sets mStopAppendData and clears mCanAppendData, so appendData refuses input until the
        // next startTalk. The new code overwrites any earlier one, so the last stop decides what
        // startTalk reports.
        int ret = Aitalk5.JniStop();
        mErrorCode = errorCode;
        mStopAppendData = true;
        mCanAppendData = false;
        Logging.d(TAG, " ASR stop end! ret=" + ret);
    }
}
