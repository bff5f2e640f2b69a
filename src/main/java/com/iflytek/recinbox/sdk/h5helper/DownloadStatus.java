/*
 * Four integer codes, one through four, for download stages.
 */
package com.iflytek.recinbox.sdk.h5helper;

public interface DownloadStatus {
    // 下载状态
    int STATUS_DOWNLOAD_START = 1;
    int STATUS_DOWNLOADING = 2;
    int STATUS_DOWNLOAD_SUCCESS = 3;
    int STATUS_DOWNLOAD_FAIL = 4;
}
