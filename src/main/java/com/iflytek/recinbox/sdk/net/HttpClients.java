/*
 * Runs one HTTP GET or POST on its own background thread using Apache HttpClient, and streams the
 * response body to an OnHttpTransListener. A get, post or postStream call stores the request
 * settings in fields and starts the thread. run then builds a client and a request and executes
 * it, following redirects by hand. It checks the status, calls onStart with the total length, and
 * passes each buffer read to onBuffer. cancel sets a volatile flag that the worker checks between
 * steps, and passes it to any progress-reporting entity. At the end the connection manager is shut
 * down and one of onCancel, onFinish or onError is called.
 */
package com.iflytek.recinbox.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.recinbox.sdk.keyclient.IKeyClientUploadListener;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.log.Logging;
import com.iflytek.recinbox.sdk.operation.OperationCode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

final class HttpClients extends Thread {
	final static String TAG = "HttpClients";

	private final static String DEFAULT_USER_AGENT = "Android/InputMethod";

	/**
	 * Selects how createHttpRequestInstance builds the request: GET, or a POST whose body is a
	 * byte array, a file, or a file plus bytes with progress callbacks.
	 */
	private final static int HTTP_GET = 1;
	private final static int HTTP_POST_STRING = 2;
	private final static int HTTP_POST_FILE = 3;
    private final static int HTTP_POST_STREAM = 4;

	/**
	 * run fails with 801705 on the 21st redirect, because mCurrrentRedirectCount is compared with
	 * this limit after being incremented.
	 */
	private final static int MAX_REDIRECT_COUNT = 20;

	private int mRequestType;
	private OnHttpTransListener mListener;

	private String mUrl;
	private int mBufferSize;

	private byte[] mPostData;

	private File mPostFile;

	private int mRetryCount = 0;
	private int mCurrentRetryCount;
	private int mRetryInterval = 1000; // The default interval is 1 second

	private HttpClient mHttpClient;
	private HttpRequestBase mHttpRequest;
	private String mContentType;
    private String mPath;
    private ProgressCallback mProgressCallback;
	private HttpHost mHttpHost;
	private Credentials mCredentials;

	/**
	 * A value above zero turns the GET into a resume: a Range header is sent, 206 is expected
	 * instead of 200, and this offset is added to Content-Length to get the total.
	 */
	private long mDownloadOffset;
	private String mETag;
	private int mCurrrentRedirectCount;
	private boolean mGzipEncoding = false;
	
	/**
	 * Volatile because cancel is called from another thread while run reads the flag at each
	 * checkpoint.
	 */
	private volatile boolean mCancel;
    private int mKeyClientType = 0;
    private IKeyClientUploadListener mIKeyClientUploadListener;
	private JSONObject mKeyClientParams;
	/**
	 * Set by the worker thread and read by cancel, hence volatile, so a cancel can reach an upload
	 * that is in progress.
	 */
	private volatile KeyClientUploadProgress mKeyClientUploadProgress;
	/**
	 * The Context argument is not stored. The listener must be non-null because run calls it
	 * unconditionally.
	 */
	public HttpClients(Context context, OnHttpTransListener l) {
		mListener = l;
		if (mListener == null)
			throw new NullPointerException(
					"the OnHttpTransListener object can not be null");
	}

	public HttpClients(OnHttpTransListener l) {
		this(null, l);
	}

	/**
	 * The proxy and credentials are read in createHttpClientInstance on the worker thread, so they
	 * must be set before get or post starts it.
	 */
	public void setProxy(HttpHost host) {
		mHttpHost = host;
	}

	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}
    /**
     * The content type is applied only to the ProgressFileEntity built for postStream requests.
     */
    public HttpClients(Context context, OnHttpTransListener l,String contentType) {
        mListener = l;
        mContentType = contentType;
        if (mListener == null)
            throw new NullPointerException(
                    "the OnHttpTransListener object can not be null");
    }
	public void get(String url, int bufSize) {
		get(url, 0, null, bufSize);
	}

	/**
	 * Resets the redirect count before starting. With offset 1000 and an ETag, the request carries
	 * "Range: bytes=1000-" and "If-Match".
	 */
	public void get(String url, long offset, String eTag, int bufSize) {
		mRequestType = HTTP_GET;
		mUrl = url;
		mBufferSize = bufSize;
		mDownloadOffset = offset;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mETag = eTag;

		startRequest();
	}

	public void post(String url, byte[] data, int bufSize, boolean isGzipEncoding) {
		mRequestType = HTTP_POST_STRING;
		mUrl = url;
		mBufferSize = bufSize;
		mPostData = data;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mGzipEncoding = isGzipEncoding;

		startRequest();
	}
    /**
     * The extra headers are added only to POST requests. headerMap is not cleared, so it stays set
     * for this instance.
     */
    public void post(String url, byte[] data, int bufSize, boolean isGzipEncoding, Map<String, String> headers) {
        mRequestType = HTTP_POST_STRING;
        mUrl = url;
        mBufferSize = bufSize;
        mPostData = data;
        mCurrentRetryCount = 0;
        mCurrrentRedirectCount = 0;
        mGzipEncoding = isGzipEncoding;
        headerMap = headers;

        startRequest();
    }
    /**
     * When type is OperationCode.kc_uploadFile or kc_uploadFile_part, the byte body is wrapped in
     * a KeyClientUploadProgress that reports to the given listener with params. Any other type
     * sends a plain ByteArrayEntity.
     */
    public void post(int type, String url, byte[] data, int bufSize, boolean isGzipEncoding, Map<String, String> headers,JSONObject params,IKeyClientUploadListener listener) {
        mKeyClientType = type;
        mRequestType = HTTP_POST_STRING;
        mUrl = url;
        mBufferSize = bufSize;
        mPostData = data;
        mCurrentRetryCount = 0;
        mCurrrentRedirectCount = 0;
        mGzipEncoding = isGzipEncoding;
        headerMap = headers;
		mKeyClientParams = params;
		mIKeyClientUploadListener = listener;

        startRequest();
    }
    /**
     * Needs both non-null data and a path to an existing file, otherwise run fails with 801703.
     * The body is sent chunked through a ProgressFileEntity that reports to progerssCallback.
     */
    public void postStream(String url, byte[] data, int bufSize, boolean isGzipEncoding, String path, ProgressCallback progerssCallback) {
        mRequestType = HTTP_POST_STREAM;
        mUrl = url;
        mBufferSize = bufSize;
        mPath = path;
        mProgressCallback = progerssCallback;
        mPostData = data;
        mCurrentRetryCount = 0;
        mCurrrentRedirectCount = 0;
        mGzipEncoding = isGzipEncoding;

        startRequest();
    }
	/**
	 * The file is sent as binary/octet-stream with its length declared up front. A file that
	 * cannot be opened ends the run with code 801812.
	 */
	public void post(String url, File data, int bufSize, boolean isGzipEncoding) {
		mRequestType = HTTP_POST_FILE;
		mUrl = url;
		mBufferSize = bufSize;
		mPostFile = data;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mGzipEncoding = isGzipEncoding;

		startRequest();
	}

    /**
     * Written by the worker thread in createHttpRequestInstance and read by cancel, so it is
     * volatile.
     */
    private volatile ProgressFileEntity mProgressFileEntity;
	/**
	 * Only sets flags, so a blocking execute or read must return, or hit the 20 s socket timeout,
	 * before run notices. The flag is also forwarded to whichever upload entity exists so it can
	 * stop sending.
	 */
	public void cancel() {

		mCancel = true;
		if (null != mProgressFileEntity) {
			mProgressFileEntity.setCancel(mCancel);
		}
		if (null != mKeyClientUploadProgress) {
			mKeyClientUploadProgress.setCancel(mCancel);
		}
	}

	/**
	 * A Thread can be started only once. A call on a finished instance throws
	 * IllegalThreadStateException, which is logged and swallowed, so each instance serves one
	 * request.
	 */
	private void startRequest() {
		// Start an independent thread to host a separate new http connection.
		try {
			if (!isAlive()) {
				start();
			}
		} catch (Exception e) {
			Logging.d(TAG, "" , e);
		}

	}

	/**
	 * Builds a new client on every run with 20 s connect and read timeouts. Automatic redirects
	 * are off so that run can count and resolve them itself. It always returns 0.
	 */
	private int createHttpClientInstance() {
		HttpParams params = new BasicHttpParams();

		// Turn off stale checking.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);

		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 20 * 1000;
		HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);

		// Set the default socket timeout (SO_TIMEOUT)
		// In case the socket times out during an operation.
		int timeoutSocket = 20 * 1000;
		HttpConnectionParams.setSoTimeout(params, timeoutSocket);

		// Set the socket buffer size.
		int socketBufferSize = 8192;
		HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);

		// Disable to handle redirects.
		// It ensure we handle the redirect by ourselves.
		HttpClientParams.setRedirecting(params, false);

		// Set the specified user agent and register standard protocols.
		HttpProtocolParams.setUserAgent(params, DEFAULT_USER_AGENT);

		// Register the plain http and the SSL https schemes.
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The ClientConnectionManager here is thread-safe. This means there is
		// no need to synchronize access to it from a multi-thread environment
		// by hand.
		ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params,
				schemeRegistry);
		// Proxy and credentials are optional. The credentials apply to any host, realm and scheme.
		DefaultHttpClient client = new DefaultHttpClient(connectionManager, params);
		if (mHttpHost != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHost);
		}

		if (mCredentials != null) {
			client.getCredentialsProvider().setCredentials(AuthScope.ANY, mCredentials);
		}

		mHttpClient = client;

		return 0;
	}
    private Map<String,String> headerMap;
	/**
	 * Returns 0 after setting mHttpRequest, or an error code: 801706 for a URL HttpGet/HttpPost
	 * rejects, 801703 for missing data, path or file or any entity failure, and 801812 for a file
	 * that cannot be opened. It is called again after each redirect, so the entity is rebuilt from
	 * the same fields.
	 */
	private int createHttpRequestInstance() {
		if (mRequestType == HTTP_GET) {
			// Create the GET http request instance.
			HttpGet httpGet = null;
			try {
				httpGet = new HttpGet(mUrl);
			} catch (Exception e) {
				Logging.e(TAG, "" , e);
				return 801706;
			}

			// If this is a continuing downloading request, instructs the server
			// to send data only from this specific range.
			if (mDownloadOffset > 0) {
				// An If-Match header with a strong validator.
				if (mETag != null)
					httpGet.addHeader("If-Match", mETag);

				httpGet.addHeader("Range", "bytes=" + mDownloadOffset + "-");
			}

			mHttpRequest = httpGet;

		} else {
			// Create the POST http request instance.
			HttpPost httpPost = null;
			try {
				httpPost = new HttpPost(mUrl);
			} catch (Exception e) {
				Logging.e(TAG, "" , e);
				return 801706;
			}

			// If supports GZIP encoding, add GZIP encoding header.
			if (mGzipEncoding) {
				httpPost.addHeader("Accept-Encoding", "gzip");
			}
			// Caller-supplied headers are added after Accept-Encoding, so a duplicate name yields
			// two header lines rather than replacing the first.
			if (null != headerMap && headerMap.size() > 0 ) {
                for(Map.Entry<String, String> entry : headerMap.entrySet()) {
                	httpPost.addHeader(entry.getKey(), entry.getValue());
                }
			}
			try{
                // Branch order matters: stream is checked first, then any type other than
                // HTTP_POST_STRING, which leaves only HTTP_POST_FILE.
                if (mRequestType == HTTP_POST_STREAM) {
                    if (mPostData == null) {
                        Logging.d(TAG,"createHttpRequestInstance mPostData null");
                        return 801703;
                    }
                    if (TextUtils.isEmpty(mPath)) {
                        Logging.d(TAG,"createHttpRequestInstance mPath null");
                        return 801703;
                    }
                    File postFile = new File(mPath);
                    if (!postFile.exists()) {
                        Logging.d(TAG,"createHttpRequestInstance file null");
                        return 801703;
                    }
                    mProgressFileEntity = new ProgressFileEntity(postFile, mPostData, mContentType,mProgressCallback);
                    // Chunked transfer is used here, so no Content-Length is sent for this body.
                    mProgressFileEntity.setChunked(true);

                    if (!TextUtils.isEmpty(mContentType)) {
                        mProgressFileEntity.setContentType(mContentType);
                    }
                    httpPost.setEntity(mProgressFileEntity);
                } else if (mRequestType != HTTP_POST_STRING) {
					InputStreamEntity reqEntity;
					reqEntity = new InputStreamEntity(new FileInputStream(mPostFile), mPostFile.length());
					reqEntity.setContentType("binary/octet-stream");
					reqEntity.setChunked(false);

					httpPost.setEntity(reqEntity);
				} else {
					if (mPostData == null) {
                        Logging.d(TAG,"createHttpRequestInstance mPostData null");
                        return 801703;
                    }
					// Key client types 9008 and 9009 upload with progress reporting.
					if (mKeyClientType == OperationCode.kc_uploadFile
							|| mKeyClientType == OperationCode.kc_uploadFile_part) {
						mKeyClientUploadProgress = new KeyClientUploadProgress(mPostData, mKeyClientParams, mIKeyClientUploadListener);
						httpPost.setEntity(mKeyClientUploadProgress);
					} else {
						ByteArrayEntity byteArrayEntity = new ByteArrayEntity(mPostData);
						httpPost.setEntity(byteArrayEntity);
					}
				}
			} catch(FileNotFoundException e){
				return 801812;
			}catch(Exception e){
                Logging.d(TAG,"createHttpRequestInstance" + e.toString());
                return 801703;
			}

			mHttpRequest = httpPost;
		}

		return 0;
	}

	/**
	 * Lower-cases, trims and drops parameters. For example, " Text/HTML; charset=UTF-8" becomes
	 * "text/html". A null input raises the caught NullPointerException and yields null.
	 */
	private String sanitizeMimeType(String mimeType) {
		try {
			// Trim leading and trailing whitespace
			mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
			// Strip any content-type parameters
			int semicolonIndex = mimeType.indexOf(';');
			if (semicolonIndex != -1) {
				mimeType = mimeType.substring(0, semicolonIndex);
			}
			return mimeType;
		} catch (NullPointerException npe) {
			return null;
		}
	}

	/**
	 * Returns false, so every retry branch in run falls through to break, and any failure ends the
	 * run.
	 */
	private boolean canRetry() {
		return false;
    }

	@Override
	public void run() {
        // Lowers the thread's priority so the transfer does not compete with foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

		int code = -1;
		int callBackCode = -1;
		String errorDetail = null;
		byte[] data;
		int bytesRead;
		int err;
		long downLoadedLen;
		
		try {

			// One buffer is reused for every read, so the array passed to onBuffer is overwritten
			// by the next read.
			data = new byte[mBufferSize];
			// Starts at the resume offset so the end-of-stream check compares the combined length
			// against totalLength.
			downLoadedLen = mDownloadOffset;

			// An early return here still runs the outer finally, which reports onError with the
			// code set just before.
			err = createHttpClientInstance();
			if (err != 0) {
				code = err;
				errorDetail = "create http client instance error";

				return;
			}

			err = createHttpRequestInstance();
			if (err != 0) {
				code = err;
				errorDetail = "create http request instance error";

				return;
			}
			
			// With canRetry false, only the redirect path goes round this loop again. Every other
			// outcome breaks out.
			while (true) {
				if (mCancel)
					break;

				HttpResponse response = null;
				errorDetail = null;
				callBackCode = -1;
				try {
					response = mHttpClient.execute(mHttpRequest);
				} catch (IllegalArgumentException e) {
					callBackCode = 801701;
					errorDetail = e.getMessage();
					mHttpRequest.abort();
					if (canRetry()){
						continue;
					}else {
						code = callBackCode;
						break;
					}
				} catch (Exception e) {
					callBackCode = 801702;
					errorDetail = e.getMessage();
					mHttpRequest.abort();
					if (canRetry()){
						continue;
					}else{

						code = callBackCode;
						break;
					}
				}

				// If cancelled, then just stop the thread.
				if (mCancel) {
					mHttpRequest.abort();
					break;
				}

				// Chooses the success status: 200 for a fresh download, 206 for a resumed one.
				boolean continueDownloading = mDownloadOffset > 0;

				StatusLine statusLine = response.getStatusLine();
				int statusCode = statusLine.getStatusCode();
				DebugLog.d(TAG, "statusCode + " + statusCode + " ");
				// 301, 302, 303 and 307 are followed with a request of the same type, POST
				// included.
				if (statusCode == HttpStatus.SC_MOVED_PERMANENTLY
						|| statusCode == HttpStatus.SC_MOVED_TEMPORARILY
						|| statusCode == HttpStatus.SC_SEE_OTHER
						|| statusCode == HttpStatus.SC_TEMPORARY_REDIRECT) {
					mCurrrentRedirectCount++;
					if (mCurrrentRedirectCount > MAX_REDIRECT_COUNT) {
						mHttpRequest.abort();
						code = 801705;
						errorDetail = "redirection exceeds max of "
								+ MAX_REDIRECT_COUNT;
						break;
					}

					// Get the redirection location.
					Header locationHeader = response.getFirstHeader("Location");

					// Check whether this is null.
					if (locationHeader == null) {
						mHttpRequest.abort();
						code = 801703;
						errorDetail = "redirection location is null";

						break;
					}
					String redirectionLocation = locationHeader.getValue();

					// Doing the redirection.
					URI newUri = null;
					try {
						URI originURI = new URI(mUrl);
						URI relativeURI = new URI(redirectionLocation);
						newUri = originURI.resolve(relativeURI);
					} catch (Exception e) {
						code = 801703;
						errorDetail = e.getMessage();
						mHttpRequest.abort();

						break;
					}

					// Sets the request parameters with the new URI for
					// subsequent requests.
					mUrl = newUri.toString();

					// The old request is aborted before the next pass so its connection is
					// returned to the manager.
					mHttpRequest.abort();

					err = createHttpRequestInstance();
					if (err != 0) {
						code = err;
						errorDetail = "create http request instance error";

						break;
					}
				} else if ((!continueDownloading && statusCode != HttpStatus.SC_OK)
						|| // Not resume-able
						(continueDownloading && statusCode != HttpStatus.SC_PARTIAL_CONTENT)) {
					code = statusCode;
					errorDetail = "http status error, please look in relevent RFCs";

					mHttpRequest.abort();

					if(canRetry()) {
						continue;
					} else {
						break;
					}

				} else {

					String contentDisposition = null;
					String contentLength = null;
					String contentLocation = null;
					String mimeType = null;
					String contentType;
					String eTag = null;

					Header header;

					// Get the contentDisposition.
					header = response.getFirstHeader("Content-Disposition");
					if (header != null)
						contentDisposition = header.getValue();

					// Get the contentLocation
					header = response.getFirstHeader("Content-Location");
					if (header != null)
						contentLocation = header.getValue();

					// Get the mimeType.
					header = response.getFirstHeader("Content-Type");
					if (header != null)
						contentType = header.getValue();
					else
						contentType = null;

					if (contentType != null)
						mimeType = sanitizeMimeType(contentType);

					// Get the contentLength
					header = response.getFirstHeader("Content-Length");
					if (header != null)
						contentLength = header.getValue();

					// Get the eTag
					header = response.getFirstHeader("ETag");
					if (header != null)
						eTag = header.getValue();
					// The total is Content-Length plus bytes already held. For example, offset
					// 1000 and Content-Length 500 give 1500. A missing or zero length fails with
					// 801703 before onStart.
					long totalLength = 0;
					if (contentLength != null)
						totalLength = Long.parseLong(contentLength);

					// If this is a resuming transmission.
					if (downLoadedLen > 0) {
						totalLength += downLoadedLen;
					}

					if (totalLength <= 0) {

						code = 801703;
						errorDetail = "http content length is not positive";

						mHttpRequest.abort();

						break;
					}

					if (mCancel) {

						mHttpRequest.abort();

						break;
					}

					// A non-zero return from onStart aborts the transfer, and the listener's own
					// code and detail are reported.
					int startCode = mListener.onStart(totalLength, mimeType,
							mUrl, eTag, contentDisposition, contentLocation);
					if (mCancel) {
						mHttpRequest.abort();
						break;
					}

					if (startCode != 0) {
						code = startCode;
						errorDetail = mListener.getLastErrorDetail();
						mHttpRequest.abort();
						break;
					}

					// Obtain the response body.
					InputStream entityStream = null;
					try {
						DebugLog.d(TAG, "getContent Start");
						entityStream = response.getEntity().getContent();
						DebugLog.d(TAG, "getContent Start");
						if (mCancel) {
							mHttpRequest.abort();
							break;
						}

						// Read content into the reading buffer repeatedly.
						while (true) {
							bytesRead = entityStream.read(data);
							if (mCancel) {
								mHttpRequest.abort();
								break;
							}
							// If read no bytes
							if (bytesRead == -1) {
								if (downLoadedLen == totalLength) {
									code = 0;
									break;
								} else {
									code = 801703;
									errorDetail = "http content length and downloaded length is not valid";

									mHttpRequest.abort();
									break;
								}
							}

							// Feeding data into the call back.
							err = mListener.onBuffer(data, bytesRead);
							// If the listener failed because of a cancel, code is left unchanged.
							// The finally block reports onCancel in that case anyway.
							if (err != 0) {
								if (!mCancel) {
									code = err;
									errorDetail = mListener.getLastErrorDetail();
								}
								mHttpRequest.abort();
								break;
							}

							// Update the downloadedLen variable.
							downLoadedLen += bytesRead;

							// If cancelled, then just stop the thread.
							if (mCancel) {
								mHttpRequest.abort();
								break;
							}
						}

						// If the downloading procedure is breaked due to some
						// certain error.
						if (code != 0 && canRetry()) {
							continue;
						} else {
							break;
						}
					} catch (Exception e) {
                        Logging.d(TAG,"" , e);
						code = 801702;
						mHttpRequest.abort();

						if(canRetry()) {
							continue;
						} else {
							break;
						}

					} finally {
						// Closing the stream is best effort. Any exception here is only logged.
						try {
							if (entityStream != null) {
								entityStream.close();
								entityStream = null;
							}

						} catch (Exception e) {
                            Logging.d(TAG,"" , e);
						}

					}
				}
			}

		} finally {
			// Runs on every exit, including the early returns and any exception.
			Logging.d(TAG, "finally | mCancel = "
					+ mCancel + " code=" + code);
			if (mHttpClient != null) {
				// Shutting down the manager closes the sockets. The client is dropped because each
				// run builds its own.
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
			}

			// Cancel takes precedence over the result code. Exceptions thrown by the listener are
			// logged so that the thread ends normally.
			try {
				if (mCancel)
					mListener.onCancel();
				else {
					if (code == 0)
						mListener.onFinish();
					else
						mListener.onError(code, errorDetail);
				}

			} catch (Exception e) {
                Logging.d(TAG,"" , e);
			}
		}
	}

}
