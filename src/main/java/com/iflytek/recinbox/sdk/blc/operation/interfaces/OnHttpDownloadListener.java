/*
 * Callbacks for one HTTP download's lifecycle: a start with the file length, size text, name and
 * save path, then progress, then finish with the full file name, or an error. Each callback also
 * passes the HttpDownload.
 */
package com.iflytek.recinbox.sdk.blc.operation.interfaces;

import com.iflytek.recinbox.sdk.blc.operation.http.HttpDownload;

public interface OnHttpDownloadListener {
    public void onStart(long nFileLen, String sFileSize,
            String sFileName, String sSavePath, HttpDownload download);
    public void onProgress(long nFinished, int percent,
            HttpDownload download);
    public void onFinish(String sFullFileName, HttpDownload download);
    public void onError(int nErrorCode, String sMessage, HttpDownload download);
}
