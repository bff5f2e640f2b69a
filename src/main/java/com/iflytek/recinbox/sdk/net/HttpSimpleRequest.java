/*
 * Each request owns one HttpClients and acts as its OnHttpTransListener. The post methods pass the
 * URL, the body, the 4096-byte buffer size and the gzip flag to that client. The client then calls
 * onStart, onBuffer and onFinish, which collect the reply in memory and forward progress and the
 * full body. The OnHttpRequestListener is used without a null check, so it must be set before any
 * post. cancel only forwards to HttpClients.
 */
package com.iflytek.recinbox.sdk.net;

import com.iflytek.recinbox.sdk.keyclient.IKeyClientUploadListener;
import com.iflytek.recinbox.sdk.log.Logging;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * One POST through its own HttpClients: the reply body is gathered and handed to the listener in
 * onResult, a failure goes to onError with the HttpClients code, and a cancelled request reports
 * nothing. Callbacks come on the HttpClients thread.
 */
public class HttpSimpleRequest implements HttpRequest, OnHttpTransListener {
	private static final String TAG = "HttpSimpleRequest";

	private static final int BUFFER_SIZE = 4096;

	private final long mId;
	private final int mType;
	private final boolean mGzip;
	/**
	 * Package-private, so other classes in this package can reach the client directly.
	 */
	final HttpClients mHttpClients;
	private OnHttpRequestListener mListener;
	private ByteArrayOutputStream mContent;
	private long mTotalLength;

	HttpSimpleRequest(long id, int type, boolean gzip, HttpContext context, String contentType) {
		mId = id;
		mType = type;
		mGzip = gzip;
		// The proxy host and credentials are read from the HttpContext once, here, and are not
		// refreshed later.
		mHttpClients = new HttpClients(context.getContext(), this, contentType);
		mHttpClients.setProxy(context.getHttpHost());
		mHttpClients.setCredentials(context.getUserPasswordCred());
	}

	@Override
	public long getId() {
		return mId;
	}

	@Override
	public int getType() {
		return mType;
	}

	public void setOnHttpRequestListener(OnHttpRequestListener listener) {
		mListener = listener;
	}

	public void post(String url, byte[] body) {
		mHttpClients.post(url, body, BUFFER_SIZE, mGzip);
	}

	public void post(String url, byte[] body, Map<String, String> headers) {
		mHttpClients.post(url, body, BUFFER_SIZE, mGzip, headers);
	}

	public void post(int type, String url, byte[] body, Map<String, String> headers,
			JSONObject params, IKeyClientUploadListener listener) {
		mHttpClients.post(type, url, body, BUFFER_SIZE, mGzip, headers, params, listener);
	}

	public void postStream(String url, byte[] body, String filePath, ProgressCallback callback) {
		mHttpClients.postStream(url, body, BUFFER_SIZE, mGzip, filePath, callback);
	}

	@Override
	public void cancel() {
		mHttpClients.cancel();
	}

	@Override
	public int onStart(long totalLength, String mimeType, String url, String eTag,
			String contentDisposition, String contentLocation) {
		mTotalLength = totalLength;
		// The start capacity is the announced length capped at 16 buffers, 65536 bytes. A
		// 1000-byte reply starts at 1000, a 1 MB reply starts at 65536, and the stream grows as
		// data arrives.
		mContent = new ByteArrayOutputStream((int) Math.min(totalLength, BUFFER_SIZE * 16));
		return 0;
	}

	@Override
	public int onBuffer(byte[] buffer, int bufferlength) {
		// mContent exists only after onStart, so onStart must come before any onBuffer or
		// onFinish.
		mContent.write(buffer, 0, bufferlength);
		// The listeners take the whole length first, then the bytes so far.
		mListener.onRequestProgress((int) mTotalLength, mContent.size());
		return 0;
	}

	@Override
	public void onFinish() {
		// Hands over the whole body at once, as one copied byte array.
		mListener.onResult(mContent.toByteArray(), this);
	}

	@Override
	public void onError(int errorCode, String errorDesc) {
		mListener.onError(errorCode, errorDesc, this);
	}

	@Override
	public void onCancel() {
		// Only logged; the listener is not told.
		Logging.d(TAG, "onCancel id=" + mId + " type=" + mType);
	}

	@Override
	public String getLastErrorDetail() {
		// Always null, because no error detail is kept.
		return null;
	}
}
