/*
 * String constants used as keys for an audio file's fields, plus two values for the audio type;
 * interface fields are implicitly public, static and final.
 */
package com.iflytek.recinbox.sdk.h5helper;

public interface AudioFileParams {
    // 音频文件基本信息参数
    String title = "title";
    String description = "description";
    String duration = "duration";
    String fileId = "fileId";
    String order = "order";
    String audioType = "audioType";
    String typeNormal = "1"; // 普通音频
    String typeCall = "0"; // 通话
    String filePath = "filePath";
    String fileSize = "fileSize";
}
