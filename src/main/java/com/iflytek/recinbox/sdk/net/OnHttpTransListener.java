/*
 * Callbacks for a streamed HTTP transfer that report the response metadata, each received buffer,
 * and a finish, error or cancellation; getLastErrorDetail returns error text.
 */
package com.iflytek.recinbox.sdk.net;

public interface OnHttpTransListener {

	public int onStart(long totalLength,String mimeType,String url,String eTag,String contentDisposition,String contentLocation);
	
	public int onBuffer(byte[] buffer,int bufferlength);
	public void onFinish();
	public void onError(int errorCode,String errorDesc);
	public void onCancel();
	public String getLastErrorDetail();
}
