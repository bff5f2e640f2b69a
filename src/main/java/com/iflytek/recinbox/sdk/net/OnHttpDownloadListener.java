/*
 * Callbacks that report an HTTP file download's starting metadata, its progress, the finished save
 * path and any error, each passing back its HttpDownload.
 */
package com.iflytek.recinbox.sdk.net;

public interface OnHttpDownloadListener {
    public void onStart(long remoteFileLen,String version,String summary,String localFilePath,HttpDownload downloader);
    public void onFinish(String savePath,HttpDownload downloader);
    public void onError(int code,String desc,HttpDownload downloader);
    public void onProgress(long size,int progress,HttpDownload downloader);
}
