/*
 * A caller's post builds the request entity and stores it in mLastPost, then queues doExecute on
 * the worker. There it runs through a new HTTP client, and the body is read on status 200. A
 * non-null mLastPost rejects any further post until doExecute clears it and reports through
 * HttpCallback.onResult. cancel sets mIsCancel, which the file-writing loop and the error-code
 * choice both read, and aborts the pending request.
 */
package com.iflytek.recinbox.sdk.speech.util;

import android.os.SystemClock;

import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.speech.SpeechError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * Posts multipart form data, optionally followed by a file, on a single worker thread.
 */
public class HttpClientHelper {
	private static final String TAG = "Record_HttpClientHelper";

	/**
	 * The Content-Type header and both separators share this string, so the server splits parts on
	 * exactly this text.
	 */
	private static final String BOUNDARY = "WHAT_EVER_BOUNDARY_YOU_LIKE";
	private static final String HEAD_TYPE = "multipart/form-data; boundary=" + BOUNDARY;
	private static final String CRLF = "\r\n";
	private static final String CONTENT_DISPOSITION_FORMAT = "Content-Disposition: {0}\r\n";
	private static final String CONTENT_TYPE_FORMAT = "Content-Type: {0}\r\n";
	private static final String START_SEPERATER = "--" + BOUNDARY + CRLF;
	/**
	 * The leading CRLF ends the last part's body before the closing delimiter, which is 35 bytes
	 * in all.
	 */
	private static final String END_SEPERATER = CRLF + "--" + BOUNDARY + "--" + CRLF;
	private static final int BUFFER_SIZE = 4 * 1024;

	/**
	 * One thread, so queued posts run one after another in submission order.
	 */
	private ExecutorService mExecutorService = Executors.newFixedThreadPool(1);

	/**
	 * Non-null from post until doExecute finishes, and used as the busy flag.
	 */
	private HttpPost mLastPost;
	private final HttpCallback mCallback;

	/**
	 * cancel writes this on the caller's thread; the worker reads it while writing the file and
	 * when choosing the error code.
	 */
	public volatile boolean mIsCancel;

	public HttpClientHelper(HttpCallback callback) {
		mCallback = callback;
	}

	public void post(int id, String url, String data) {
		post(id, url, data, null);
	}

	public void cancel() {
		// The flag is set before the abort, so the file loop stops even if the abort throws.
		mIsCancel = true;
		try {
			if (null != mLastPost) {
				mLastPost.abort();
				Logging.d(TAG, "cancel abort.");
			}
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
	}

	/**
	 * synchronized makes the check and set of mLastPost atomic. A post made while another is
	 * pending is dropped with no callback.
	 */
	public synchronized void post(final int id, String url, String data, String path) {
		if (null != mLastPost) {
			Logging.d(TAG, "post is runing ");
			return;
		}
		mLastPost = new HttpPost(url);
		Logging.d(TAG, "post url:" + url);
		mIsCancel = false;
		mLastPost.setHeader("Content-Type", HEAD_TYPE);
		HttpEntity entity = new ExtHttpEntity(data, path);
		mLastPost.setEntity(entity);
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				doExecute(id);
			}
		};
		mExecutorService.execute(runnable);
	}

	/**
	 * The parent gets an empty array because writeTo streams the header, then the file, then the
	 * tail. The content length is computed up front from those three pieces.
	 */
	private class ExtHttpEntity extends ByteArrayEntity {
		private byte[] mHeader;
		private byte[] mTail = END_SEPERATER.getBytes();
		private long mLength;

		private String mFilePath = null;

		public ExtHttpEntity(String data, String path) {
			super(new byte[0]);
			mFilePath = path;
			StringBuilder builder = new StringBuilder();
			String contentDisposition = "form-data; name=\"data\"";
			builder.append(START_SEPERATER);
			builder.append(MessageFormat.format(CONTENT_DISPOSITION_FORMAT, contentDisposition));
			builder.append(MessageFormat.format(CONTENT_TYPE_FORMAT, "application/json"));
			builder.append(CRLF);
			builder.append(data);
			if (null != path) {
				String fileName = new File(path).getName();
				builder.append(CRLF);
				contentDisposition = "form-data; name=\"audio\"" + "; filename=\"" + fileName + "\"";
				builder.append(START_SEPERATER);
				builder.append(MessageFormat.format(CONTENT_DISPOSITION_FORMAT, contentDisposition));
				builder.append(MessageFormat.format(CONTENT_TYPE_FORMAT, "application/octet-stream"));
				builder.append(CRLF);
				// The file length is taken now; getFileLength gives 0 if the file cannot be
				// opened.
				mLength += getFileLength(path);
			}
			mHeader = builder.toString().getBytes();
			// Example: a 200-byte header, a 1000-byte file and the 35-byte tail give a content
			// length of 1235.
			mLength += mHeader.length;
			mLength += mTail.length;
			Logging.d(TAG, "total length " + mLength);
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			outstream.write(mHeader);
			writeFileData(mFilePath, outstream);
			// On cancel the tail is not written, so fewer bytes than getContentLength go out.
			if (!mIsCancel) {
				outstream.write(mTail);
				outstream.flush();
			}
		}

		@Override
		public boolean isRepeatable() {
			// The file is streamed once, so the client cannot resend this entity.
			return false;
		}

		@Override
		public boolean isStreaming() {
			return true;
		}

		@Override
		public long getContentLength() {
			return mLength;
		}

		@Override
		public boolean isChunked() {
			return false;
		}
	}

	/**
	 * Copies the file in 4 KB blocks and flushes each one, stopping at end of file or on cancel.
	 * callbacktime starts at 0, so the first block always reports progress. A final block read
	 * within 500 ms of the last report is not reported.
	 */
	private void writeFileData(String path, OutputStream outstream) throws IOException {
		if (null == path) {
			return;
		}
		byte[] buf = new byte[BUFFER_SIZE];
		RandomAccessFile fp = new RandomAccessFile(path, "r");
		long totalcount = fp.length();
		long count = 0;
		long callbacktime = 0;
		while (!mIsCancel) {
			int len = fp.read(buf);
			if (len <= 0) {
				break;
			}
			outstream.write(buf, 0, len);
			outstream.flush();
			count += len;
			// report progress at most every 500 ms
			if (SystemClock.elapsedRealtime() - callbacktime > 500) {
				callbacktime = SystemClock.elapsedRealtime();
				mCallback.onUpload(count, totalcount);
				Logging.d(TAG, "uploaded " + count);
			}
		}
		fp.close();
		Logging.d(TAG, "upload finish");
	}

	/**
	 * Runs on the worker thread. Any exception, including one caused by cancel's abort, leaves
	 * httpCode at 0 and so gives an error code. readLine drops line breaks, so a multi-line body
	 * arrives joined.
	 */
	private void doExecute(int id) {
		HttpClient httpClient = createHttpClient();
		String result = "";
		int httpCode = 0;
		try {
			HttpResponse response = httpClient.execute(mLastPost);
			httpCode = response.getStatusLine().getStatusCode();
			if (httpCode == HttpStatus.SC_OK) {
				BufferedReader buffer = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				String tmp = null;
				StringBuilder sb = new StringBuilder();
				while ((tmp = buffer.readLine()) != null) {
					sb.append(tmp);
				}
				result = sb.toString();
			}
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
		Logging.d(TAG, "doExecute  statusCode=" + httpCode);

		try {
			if (!mLastPost.isAborted()) {
				mLastPost.abort();
			}
			// mLastPost is cleared before the callback, so a post made from inside onResult is
			// accepted.
			mLastPost = null;
			int errorCode = httpCode == HttpStatus.SC_OK ? 0 : SpeechError.ERROR_NET_EXCEPTION;
			// A cancel overrides any status, even a 200 response.
			if (mIsCancel) {
				errorCode = SpeechError.ERROR_REQUEST_CANCEL;
			}
			// onResult runs once for each accepted post, on the worker thread.
			mCallback.onResult(id, errorCode, result);
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
	}

	/**
	 * Each request gets a new client and connection manager. Only the plain http scheme on port 80
	 * is registered. Expect-continue lets the server refuse before the body is sent, and redirects
	 * are not followed.
	 */
	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpClientParams.setRedirecting(params, false);
		HttpConnectionParams.setTcpNoDelay(params, true);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
		DefaultHttpClient client = new DefaultHttpClient(manager, params);
		return client;
	}

	private long getFileLength(String path) {
		long count = 0;
		RandomAccessFile fp = null;
		try {
			fp = new RandomAccessFile(path, "r");
			count = fp.length();
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
		try {
			if (null != fp) {
				fp.close();
			}
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
		return count;
	}

	/**
	 * Both methods are called on the worker thread. onUpload is limited to one call per 500 ms.
	 */
	public interface HttpCallback {
		void onUpload(long progress, long total);

		void onResult(int id, int errorCode, String result);
	}
}
