/*
 * Callbacks for a streaming HTTP transfer: onStart receives the length and header values, onBuffer
 * receives each chunk with its length, and there are separate finish, error and cancel hooks plus
 * a last-error query.
 */
package com.iflytek.recinbox.sdk.blc.operation.interfaces;

public interface OnHttpTransListener {
	// 返回参数: 响应码
	public int onStart(long nFileLen, String contentType, String url, 
			String eTag, String contentDisposition, String contentLocation);
	
	// 返回参数: 响应码
	public int onBuffer(byte[] pBuffer, int nBufferLen);
	
	public void onFinish();
	
	public void onError(int err, String sMsg);
	
	public void onCancel();
	
	public String getLastErrorDetail();
}
