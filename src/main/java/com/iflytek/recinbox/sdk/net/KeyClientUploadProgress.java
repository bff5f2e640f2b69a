/*
 * Serves an in-memory upload body to the HTTP client as a fixed-length, repeatable entity and
 * reports file progress while writing it.
 */
package com.iflytek.recinbox.sdk.net;

import com.iflytek.recinbox.sdk.keyclient.IKeyClientUploadListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;
import org.json.JSONObject;

/**
 * Body of a key-client upload: the head (length and encrypted params, headSize bytes) and then
 * the file data. It is written in chunks; after each one the listener gets the file size and the
 * file bytes sent so far (uploadedSize plus the data past the head). setCancel(true) stops between
 * chunks and fails the write.
 */
public class KeyClientUploadProgress extends AbstractHttpEntity {
	private static final int CHUNK_SIZE = 4096;

	private final byte[] mData;
	private final IKeyClientUploadListener mListener;
	private final long mHeadSize;
	private final long mUploadedSize;
	private final long mFileSize;
	/**
	 * volatile so a setCancel call made on another thread is seen at the loop's next check.
	 */
	private volatile boolean mCancel = false;

	public KeyClientUploadProgress(byte[] data, JSONObject params, IKeyClientUploadListener listener) {
		mData = data;
		mListener = listener;
		// optLong gives 0 for a missing key, so an absent headSize, uploadedSize or fileSize
		// counts as 0.
		mHeadSize = params.optLong("headSize");
		mUploadedSize = params.optLong("uploadedSize");
		mFileSize = params.optLong("fileSize");
	}

	public void setCancel(boolean isCancel) {
		mCancel = isCancel;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		int written = 0;
		while (written < mData.length && !mCancel) {
			int len = Math.min(CHUNK_SIZE, mData.length - written);
			outstream.write(mData, written, len);
			written += len;
			if (null != mListener) {
				// Example: headSize 100, uploadedSize 0, fileSize 5000, data 5120 bytes. The first
				// chunk makes written 4096 and reports 3996; the second makes written 5120 and
				// sent 5020, which the min caps at 5000. Chunks still inside the head report
				// uploadedSize alone.
				long sent = Math.max(0, written - mHeadSize);
				// Encryption padding makes the data a little longer than the file part it carries.
				mListener.onProgress(mFileSize, Math.min(mFileSize, mUploadedSize + sent));
			}
		}
		if (mCancel) {
			// Ends the request at once instead of leaving the server waiting for the rest.
			throw new IOException("upload cancelled");
		}
	}

	@Override
	public long getContentLength() {
		return mData.length;
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(mData);
	}

	@Override
	public boolean isRepeatable() {
		// Repeatable because the bytes stay in memory and getContent opens a fresh stream each
		// time.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
