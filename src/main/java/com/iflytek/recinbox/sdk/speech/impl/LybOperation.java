/*
 * Client for the transcription service: request an id, upload an audio file under that id, then
 * fetch the transcription result. Each call posts a JSON string to the base URL with the endpoint
 * name appended, tagged with a request code. HttpClientHelper reports back through onUpload and
 * onResult. onResult parses the response on the calling thread and then posts the listener
 * callback to a main-looper Handler shared by all instances. setBaseUrl must be called before any
 * request.
 */
package com.iflytek.recinbox.sdk.speech.impl;

import android.content.Context;
import android.os.Handler;

import com.iflytek.recinbox.sdk.AppLoader;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;
import com.iflytek.recinbox.sdk.speech.interfaces.IOperationListener;
import com.iflytek.recinbox.sdk.speech.util.HttpClientHelper;
import com.iflytek.recinbox.sdk.speech.util.ResultUtil;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.Environment;
import com.iflytek.recinbox.sdk.utils.StringUtil;

import org.json.JSONObject;

/**
 * 转写服务请求逻辑类
 */
public class LybOperation implements HttpClientHelper.HttpCallback {
    private static final String GENERATEID = "generateId";
    private static final String UPLOAD = "upload";
    private static final String GETRESULT = "getResult";
    private static final String TAG = "Record_LybClient";

    /**
     * Passed to mHttp.post and returned in onResult to choose which parsing and listener callback
     * apply.
     */
    private static final int REQUEST_GENERATE_ID = 100;
    private static final int REQUEST_UPLOAD = 101;
    private static final int REQUEST_GET_RESULT = 102;

    private IOperationListener mListener;
    private String mBaseUrl;
    private AppConfig mConfig;
    private HttpClientHelper mHttp;
    /**
     * Static and created once on the main looper, so every listener callback from any instance
     * runs on the main thread.
     */
    private static Handler mHandler;

    /**
     * 构造函数
     *
     * @param listener 回调接口
     */
    public LybOperation(Context ctx, IOperationListener listener) {
        mListener = listener;
        AppLoader.getIntance().init(ctx);
        initHandler(ctx.getApplicationContext());
        mConfig = Environment.getInstance().getAppConfig();
        mHttp = new HttpClientHelper(this);
    }

    /**
     * 设置lybBaseUrl
     */
    public void setBaseUrl(String url) {
        // Used as a raw prefix: a base ending in a slash plus "upload" gives the upload endpoint,
        // so the separator must be part of the URL.
        mBaseUrl = url;
    }

    /**
     * 请求id
     */
    public void generateId() {
        // The values are concatenated unescaped into the JSON body, so a uid or app id containing
        // a quote would produce invalid JSON.
        String param = "{\"schemaVersion\": \"1.0\", \"uid\": \"" + mConfig.getUid() + "\", \"appId\": \""+mConfig.getBlcAid()+"\"}";
        mHttp.post(REQUEST_GENERATE_ID, mBaseUrl + GENERATEID, param);
    }

    /**
     * 上传语音数据
     */
    public void upload(String fileName, String id) {
        String param = "{\"id\":\"" + id + "\"}";
        // The file name goes to the helper separately from the JSON body that carries the id.
        mHttp.post(REQUEST_UPLOAD, mBaseUrl + UPLOAD, param, fileName);
    }

    /**
     * 获取转写结果
     */
    public void getResult(String id) {
        String param = "{\"id\":\"" + id + "\"}";
        mHttp.post(REQUEST_GET_RESULT, mBaseUrl + GETRESULT, param);
    }

    public void cancel() {
        mHttp.cancel();
    }

    public void onUpload(final long pos, final long length) {
        DebugLog.d(TAG, "onUpload " + pos + "/" + length);
        // The progress values are captured as finals and delivered on the main thread.
        mHandler.post(new Runnable() {
            public void run() {
                mListener.onUploadProgress(pos, length);
            }
        });

    }

    public void onResult(final int requestCode, final int errorCode, String result) {
        String id = null;
        if (requestCode == REQUEST_GENERATE_ID) {
            id = parseId(result);
        }
        String localResult = null;
        int resultCode = 0;
        // A positive HTTP error code takes precedence; otherwise the body itself may be a short
        // numeric code, while localResult holds the converted transcription.
        if (requestCode == REQUEST_GET_RESULT) {
            localResult = parseResult(result);
            if (errorCode > 0) {
                resultCode = errorCode;
            } else {
                resultCode = parseResultCode(result);
            }
        }
        int uploadError = 0;
        if (requestCode == REQUEST_UPLOAD) {
            DebugLog.d(TAG, "onUpload ret:" + result);
            if (errorCode == 0) {
                // An upload counts as successful only with error code 0 and a body containing
                // "success"; a null or other body yields ERROR_UPLOAD_EXCEPTION.
                if (null == result || !result.contains("success")) {
                    uploadError = SpeechError.ERROR_UPLOAD_EXCEPTION;
                }
            } else {
                uploadError = errorCode;
            }
        }
        // Final copies are needed so the anonymous Runnable can read these values.
        final int uploadError1 = uploadError;

        final String id1 = id;
        final String localResult1 = localResult;
        final int resultCode1 = resultCode;

        mHandler.post(new Runnable() {
            public void run() {
                if (requestCode == REQUEST_GENERATE_ID) {
                    mListener.onGenerateId(errorCode, id1);
                }

                if (requestCode == REQUEST_UPLOAD) {
                    mListener.onUploadFinish(uploadError1);
                }

                if (requestCode == REQUEST_GET_RESULT) {
                    mListener.onGetResult(resultCode1, localResult1);
                }
            }
        });
    }

    private String parseResult(String result) {
        if (null == result) {
            return null;
        }
        String ret = null;
        try {
            ret = ResultUtil.transResult(result);
        } catch (Exception e) {
            Logging.d(TAG, result, e);
        }
        return ret;
    }

    /**
     * Only bodies of at most six characters are parsed as codes; for example "-1" is parsed, while
     * a long transcription body, null or an unparsable string yields 0.
     */
    private int parseResultCode(String txt) {
        if (null == txt || txt.length() > 6) {
            return 0;
        } else {
            try {
                return StringUtil.parseInt(txt);
            } catch (Exception e) {
                Logging.d(TAG, "", e);
            }
        }
        return 0;
    }

    /**
     * Returns the "id" field of a JSON body; malformed JSON or a missing field is logged and
     * yields null.
     */
    private String parseId(String result) {
        if (null == result) {
            return null;
        }
        String id = null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(result);
            id = obj.getString("id");
        } catch (Exception e) {
            Logging.d(TAG, result, e);
        }
        return id;
    }

    /**
     * Synchronized on the class so that concurrent constructors create only one Handler.
     */
    private synchronized static void initHandler(Context ctx) {
        if (null == mHandler) {
            mHandler = new Handler(ctx.getMainLooper());
        }
    }
}
