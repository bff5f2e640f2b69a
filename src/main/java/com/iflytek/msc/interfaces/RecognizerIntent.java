/*
 * Shared string keys and integer codes, all public static final, so every caller uses the same
 * names when putting or reading values; the class holds no state or logic.
 */
package com.iflytek.msc.interfaces;

public class RecognizerIntent {
    public static final String EXT_DATA = "data";
    public static final String EXT_TOKEN = "token";
    public static final String EXT_SAMPLE_RATE = "sample_rate";
    public static final String EXT_RECORD_ID = "record_id";
    // 分段录音参数
    public static final String RECORDSEGSEQ = "recordsegseq";
    public static final String RECORDSEGSPEAKER = "recordsegspeaker";
    public static final String RECORDSEGBG = "rec.segbg";
    public static final String RECORDSEGEND = "rec.seged";
    public static final String RECORDSEGCOUNT = "rec.count";
    // 电话识别回调结果
    public static final String RECTEL = "rec.tel";
    // 序列号，用于标识返回顺序。
    public static final String EXT_INDEX = "index";

    public static final String RECORD_TYPE_CALL = "record_type_call";
    public static final String RECORD_TYPE = "record_type";
    /**
     * RECORDER_CALL, RECORDER_COMMON and RECORDER_ING are distinct codes 1, 2 and 3; they are
     * ints, unlike the string RECORD_TYPE constants above.
     */
    public static final int RECORDER_CALL = 1;
    public static final int RECORDER_COMMON = 2;
    public static final int RECORDER_ING = 3;

    public static final String EXT_ERROR_MSG = "error_msg";
    public static final String EXT_WEB_SCENE = "web_scene";

}
