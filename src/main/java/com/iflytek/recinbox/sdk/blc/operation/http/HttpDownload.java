/*
 * Declares a download request, extending HttpRequest, started with URL, save path, abstractId,
 * resume flag and ETag and reporting to an OnHttpDownloadListener.
 */
package com.iflytek.recinbox.sdk.blc.operation.http;

import com.iflytek.recinbox.sdk.blc.operation.interfaces.OnHttpDownloadListener;
import com.iflytek.recinbox.sdk.net.HttpRequest;

public interface HttpDownload extends HttpRequest{
    public void start(String url, String savePath, String abstractId, boolean resume, String eTag);
    public void setOnHttpDownloadListener(OnHttpDownloadListener listener);
}
