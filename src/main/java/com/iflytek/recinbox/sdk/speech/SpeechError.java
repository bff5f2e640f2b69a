/*
 * Numeric error codes reported through the speech listeners, such as the upload failure code that
 * LybOperation sets.
 */
package com.iflytek.recinbox.sdk.speech;

/**
 * 错误码定义
 */
public interface SpeechError {
    /**
     * Values run consecutively from 824020 to 824033, so a new code needs a number outside that
     * range to stay distinct.
     */
    int ERROR_RECOGNIZE_RUNING = 824020;
    int ERROR_USER_CANCEL = 824021;
    int ERROR_AUDIO_FORMAT = 824022;
    int ERROR_PROCESS_EXCEPTION = 824023;
    int ERROR_LOCAL_ENGINE_STATE = 824024;
    int ERROR_LOCAL_ENGINE_RES = 824025;
    int ERROR_LOCAL_ENGINE_INIT = 824026;
    int ERROR_LOCAL_ENGINE_BUSY = 824027;
    int ERROR_LOCAL_ENGINE_LIBRARY = 824028;
    int ERROR_NET_EXCEPTION = 824029;
    int ERROR_REQUEST_RUNING = 824030;
    int ERROR_REQUEST_CANCEL = 824031;
    int ERROR_UPLOAD_EXCEPTION = 824032;
    int ERROR_SDK_LIMITED = 824033;
}
