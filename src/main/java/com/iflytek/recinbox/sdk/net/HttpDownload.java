/*
 * Extends HttpRequest with a listener setter and a five-argument start call.
 */
package com.iflytek.recinbox.sdk.net;

public interface HttpDownload extends HttpRequest {

	void setOnHttpDownloadListener(OnHttpDownloadListener l);

	void start(String url, String outPath, String method, boolean overwrite, String id);

	
}
