package com.iflytek.msc.impl;

/**
 * Outcome of one result poll, as mapped by MscEngine from the native status.
 */
public enum MscResultStatus {
    error,//error
    noResult,//没有结果输出，但识别没结束
    hasResult,//有结果输出，但是识别没结束,
    resultOver//没有结果输出，识别结束
}
