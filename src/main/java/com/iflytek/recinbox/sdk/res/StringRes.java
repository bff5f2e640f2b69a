/*
 * Fixed Chinese texts for the notification title and the upload-failure message.
 */
package com.iflytek.recinbox.sdk.res;

/**
 * @Description  字符串资源文件ID
 * 该类定义资源的Id
 */
public class StringRes {
    public static final String NOTIFY_TITLE = "人工转写服务平台";
    public static final String NOTIFY_UPLOAD_FAILED = "上传失败";
}
