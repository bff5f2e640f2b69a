/*
 * Receives the number of bytes sent so far and a total; ProgressFileEntity calls it after each
 * chunk it writes.
 */
package com.iflytek.recinbox.sdk.net;

public interface ProgressCallback {
	public void onProgress(long bytesRead, long totalSize);
}
