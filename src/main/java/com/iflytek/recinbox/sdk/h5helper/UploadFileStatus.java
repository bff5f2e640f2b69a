/*
 * Four integer codes, one through four, for upload stages.
 */
package com.iflytek.recinbox.sdk.h5helper;

public interface UploadFileStatus {
    // 上传状态
    int STATUS_UPLOAD_START = 1;
    int STATUS_UPLOADING = 2;
    int STATUS_UPLOAD_SUCCESS = 3;
    int STATUS_UPLOAD_FAIL = 4;
}
