/*
 * Turns engine result bytes into text as UTF-8, the result_encoding that SpeechConfig asks for.
 */
package com.iflytek.msc.Config;

import com.iflytek.recinbox.sdk.log.Logging;

/**
 * 把识别引擎返回的结果字节转成文本（会话参数要求utf-8编码）
 */
public class SpeechResultUtil {
    private static final String TAG = "Record_SpeechResultUtil";

    /**
     * @return 结果文本，没有结果时为空串
     */
    public static String getMscResults(byte[] results) {
        // Null input and a decode exception both give "", so callers never get null.
        if (null == results) {
            return "";
        }
        try {
            return new String(results, "utf-8");
        } catch (Exception e) {
            Logging.d(TAG, "getMscResults", e);
            return "";
        }
    }
}
