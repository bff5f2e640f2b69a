/*
 * Runs one HTTP GET or POST on its own background thread and streams the response body to an
 * OnHttpTransListener. A caller can first set a proxy and credentials. One of get or post then
 * stores the request parameters in fields and starts the thread. run builds a fresh Apache client
 * and request, and follows 301/302/303/307 redirects itself. It then checks status and length,
 * reports headers through onStart and passes each chunk it reads to onBuffer. Its finally block
 * always shuts the client down and calls one of onCancel, onFinish or onError.
 */
package com.iflytek.recinbox.sdk.blc.operation.http;

import android.content.Context;
import android.os.Process;

import com.iflytek.recinbox.sdk.blc.operation.interfaces.OnHttpTransListener;
import com.iflytek.recinbox.sdk.log.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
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

/**
 * 对Apache Http Client进行简单封装
 */
final class HttpClients extends Thread {
	static final String TAG = "HttpClients";

	private HttpHost mHttpHost;
	private Credentials mCredentials;
	/**
	 * Written by cancel on the caller's thread and polled by run between every blocking step, so
	 * it is volatile so the worker sees the change.
	 */
	private volatile boolean mCancel;
	private static final String DEFAULT_USER_AGENT = "Android/InputMethod";

	private HttpClient mHttpClient;
	private static final int HTTP_GET = 0x01;
	private static final int HTTP_POST_STRING = 0x02;
	private static final int HTTP_POST_FILE = 0x03;

	private HttpRequestBase mHttpRequest;
	private int mRequestType;
	private String mUrl;
	private int mBufferSize;
	private OnHttpTransListener mListener;

	// 最大重定向次数
	private static final int MAX_REDIRECT_COUNT = 20;
	/**
	 * Counts redirects followed for the current request; get and post reset it to zero.
	 */
	private int mCurrrentRedirectCount;
	// 重试次数与重试间隔
	private int mRetryCount = 0;
	/**
	 * canRetry sleeps this many milliseconds before another attempt.
	 */
	private int mRetryInterval = 1000;
	private int mCurrentRetryCount;
	
	private byte[] mPostData;
	private File mPostFile;

	/**
	 * Sent as If-Match only on a resumed GET, so the server refuses the range if the resource
	 * changed.
	 */
	private String mETag;//the eTag value to be validates
	/**
	 * A value above zero adds a Range header and makes run expect 206 instead of 200.
	 */
	private long mDownloadOffset;
	private boolean mGzipEncoding = false;

	/**
	 * 
	 * @param context
	 * @param listener
	 *            http交互全过程回调接口
	 */
	public HttpClients(Context context, OnHttpTransListener listener) {
		mListener = listener;

		// The listener receives every result, so a null one is rejected at construction rather
		// than failing later on the worker thread.
		if (mListener == null) {
			throw new NullPointerException("the OnHttpTransListener object can not be null");
		}
	}

	public HttpClients(OnHttpTransListener listener) {
		this(null, listener);
	}

	public void setProxy(HttpHost httpHost) {
		mHttpHost = httpHost;
	}

	public void setCredentials(Credentials credentials) {
		mCredentials = credentials;
	}

	public void get(String url, int bufferSize) {
		get(url, 0L, null, bufferSize);
	}

	/**
	 * Resumes from offset; for example offset 1000 sends "Range: bytes=1000-".
	 */
	public void get(String url, long offset, String eTag, int bufferSize) {
		mRequestType = HTTP_GET;
		mUrl = url;
		mBufferSize = bufferSize;
		mDownloadOffset = offset;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mETag = eTag;
		startRequest();
	}

	/**
	 * gzip only adds an Accept-Encoding request header; the byte array is sent unchanged.
	 */
	public void post(String url, byte[] postData, int bufferSize, boolean gzip) {
		mRequestType = HTTP_POST_STRING;
		mUrl = url;
		mBufferSize = bufferSize;
		mPostData = postData;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mGzipEncoding = gzip;
		startRequest();
	}


	public void post(String url, File postFile, int bufferSize, boolean gzip) {
		mRequestType = HTTP_POST_FILE;
		mUrl = url;
		mBufferSize = bufferSize;
		mPostFile = postFile;
		mCurrentRetryCount = 0;
		mCurrrentRedirectCount = 0;
		mGzipEncoding = gzip;
		startRequest();
	}

	public void cancel() {
		mCancel = true;
	}

	/**
	 * Starts the worker only if it is not running. A Thread can be started once, so on a finished
	 * instance start throws IllegalThreadStateException; it is logged here and no listener
	 * callback follows.
	 */
	private void startRequest() {
		try {
			if (!this.isAlive()) {
				start();
			}
		} catch (Exception e) {
			Logging.d(TAG, "", e);
		}
	}

	/**
	 * Redirects are turned off so run can count and resolve them itself. It always returns 0.
	 */
	private int createHttpClientInstance() {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParams, 20 * 1000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		HttpClientParams.setRedirecting(httpParams, false);// 自己处理重定向
		HttpProtocolParams.setUserAgent(httpParams, DEFAULT_USER_AGENT);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		DefaultHttpClient httpClient = new DefaultHttpClient(manager, httpParams);

		if (mHttpHost != null) {
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, mHttpHost);
		}

		if (mCredentials != null) {
			// set auth scope
			httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, mCredentials);
		}

		mHttpClient = httpClient;

		return 0;
	}

	/**
	 * Returns 0 after storing the request in mHttpRequest, or an error code. run calls it again
	 * after each redirect with the resolved mUrl, so a POST body is rebuilt and a file is
	 * reopened.
	 */
	private int createHttpRequestInstance() {
		if (mRequestType == HTTP_GET) {
			HttpGet httpGetRequest = null;

			try {
				httpGetRequest = new HttpGet(mUrl);
			} catch (Exception e) {
				Logging.e(TAG, "", e);
				// 801706 means the URL could not be turned into a request.
				return 801706;
			}

			if (mDownloadOffset > 0L) {
				if (mETag != null) {
					httpGetRequest.addHeader("If-Match",mETag);
				}
				httpGetRequest.addHeader("Range", "bytes=" + mDownloadOffset + "-");
			}
			mHttpRequest = httpGetRequest;
		} else {
			HttpPost httpPostRequest = null;

			try {
				httpPostRequest = new HttpPost(mUrl);
			} catch (Exception e) {
				Logging.e(TAG, "", e);
				return 801706;
			}
			
			if (mGzipEncoding) {
				httpPostRequest.addHeader("Accept-Encoding", "gzip");
			}
			
			try {
				if (mRequestType == HTTP_POST_STRING) {
					if (mPostData == null) {
					    Logging.d(TAG, "createHttpRequestInstance mPostData null");
						// 801703 is also used when a byte POST has no data.
						return 801703;
					}
					ByteArrayEntity entity = new ByteArrayEntity(mPostData);
					httpPostRequest.setEntity(entity);
				} else {
	                // The file length is given and chunking is off, so the request carries a fixed
	                // Content-Length. A missing file gives 801812.
	                InputStreamEntity entity = new InputStreamEntity(new FileInputStream(mPostFile), mPostFile.length());
	                entity.setContentType("binary/octet-stream");
	                entity.setChunked(false);
	                httpPostRequest.setEntity(entity);
				}
			} catch (FileNotFoundException e) {
                return 801812;
            }catch (Exception e) {
                Logging.d(TAG, "createHttpRequestInstance" + e.toString());
                return 801703;
            }
			mHttpRequest = httpPostRequest;
		}

		return 0;
	}
	
	/**
	 * 
	 * Removes extraneous parts of MIME types, such as the mandatory
	 * bits: charset, profile, etc. E.g. "text/plain ; charset=utf-8"
	 * should become "text/plain"
	 * @param mimeType mime type
	 * @return lower case mime type without charset, profile
	 */
	private String sanitizeMimeType(String mimeType) {
        // For example " Text/HTML; charset=UTF-8" becomes "text/html"; a null input raises the
        // caught NullPointerException and yields null.
        try {
            mimeType = mimeType.trim().toLowerCase(Locale.ENGLISH);
            final int semicolonIndex = mimeType.indexOf(';');
            if (semicolonIndex != -1) {
                mimeType = mimeType.substring(0, semicolonIndex);
            }
            return mimeType;
        } catch (NullPointerException npe) {
            // null mime type
            return null;
        }

    }

	private boolean canRetry() {
		// Counts the attempt first and retries only while the count stays below mRetryCount. With
		// mRetryCount at 0, the first call makes the count 1, 1 < 0 is false, so no retry happens.
		mCurrentRetryCount++;

		if (mCurrentRetryCount < mRetryCount) {
			try {
				sleep(mRetryInterval);
			} catch (InterruptedException e) {
				Logging.d(TAG, "", e);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Code stays -1 until a step sets it. Any early return or break still reaches the finally
	 * block, which chooses the final callback.
	 */
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		InputStream is = null;
		byte[] data = null;
		int code = -1;
		String errorDetail = null;

		try {
			// A negative buffer size throws here and the outer catch turns it into 801703.
			data = new byte[mBufferSize];
			// Starts at the resume offset so the total can be compared with the full resource
			// size.
			long downloaded = mDownloadOffset;

			// prepare http client and request
			code = createHttpClientInstance();

			if (code != 0) {
				errorDetail = "create http client instance error";
				return;// HttpClient is not supported error
			}

			code = createHttpRequestInstance();

			if (code != 0) {
				errorDetail = "create http request instance error";
				return;// HttpGet request is not supported error
			}

			String contentType;
			String contentDisposition;
			String eTag;
			String contentLocation;

			boolean readFailed;// 判断读取流操作是否失败，决定是否重试

			// Each pass is one attempt or one redirect hop, so the per-response values are cleared
			// at its top.
			while (!mCancel) {
				eTag = null;
				errorDetail = null;
				contentLocation = null;
				contentDisposition = null;
				contentType = null;
				readFailed = false;

				HttpResponse response;

				try {
					response = mHttpClient.execute(mHttpRequest);
				} catch (IllegalArgumentException e) {
					code = 801701;
					errorDetail = e.getMessage();
					mHttpRequest.abort();
					if (canRetry()) {
						continue;
					}
					break;
				} catch (Exception e) {
					code = 801702;
					errorDetail = e.getMessage();
					mHttpRequest.abort();
					if (canRetry()) {
						continue;
					}
					break;
				}

				if (mCancel) {
					mHttpRequest.abort();
					break;
				}

				boolean isResume = false;
				if (mDownloadOffset > 0) {
					isResume = true;
				}
				
				int httpStatusCode = response.getStatusLine().getStatusCode();

				if (httpStatusCode == 301 || httpStatusCode == 302 || httpStatusCode == 303 || httpStatusCode == 307) {
					mCurrrentRedirectCount++;

					// The 21st redirect fails with 801705.
					if (mCurrrentRedirectCount > MAX_REDIRECT_COUNT) {
						mHttpRequest.abort();
						code = 801705;
						errorDetail = "redirection exceeds max of " + MAX_REDIRECT_COUNT;
						break;
					}

					Header locationHeader = response.getFirstHeader("Location");

					if (locationHeader == null) {
						mHttpRequest.abort();
						code = 801703;
						errorDetail = "redirection location is null";
						break;
					}

					try {
						mUrl = new URI(mUrl).resolve(new URI(locationHeader.getValue())).toString();
					} catch (Exception e) {
						code = 801703;
						errorDetail = e.getMessage();
						mHttpRequest.abort();
						break;
					}

					// The old request is aborted so its connection is released before a new
					// request is built for the resolved URL.
					mHttpRequest.abort();
					code = createHttpRequestInstance();

					if (code != 0) {
						errorDetail = "create http request instance error";
						break;
					}

					continue;
				}

				// A fresh download must answer 200 and a resumed one 206. Otherwise the status
				// itself becomes the error code.
				if ((!isResume && httpStatusCode != 200) || (isResume && httpStatusCode != 206)) {
					code = httpStatusCode;
					errorDetail = "http status error, please look in relevent RFCs";
					mHttpRequest.abort();
					if (canRetry()) {
						continue;
					}
					break;
				}

				Header contentHeader = response.getFirstHeader("Content-Disposition");

				if (contentHeader != null) {
					contentDisposition = contentHeader.getValue();
				}

				contentHeader = response.getFirstHeader("Content-Location");

				if (contentHeader != null) {
					contentLocation = contentHeader.getValue();
				}

				contentHeader = response.getFirstHeader("Content-Type");

				if (contentHeader != null) {
					String rawContentType = contentHeader.getValue();
					contentType = sanitizeMimeType(rawContentType);
				}

				String contentLength = null;
				contentHeader = response.getFirstHeader("Content-Length");

				if (contentHeader != null) {
					contentLength = contentHeader.getValue();
				}

				contentHeader = response.getFirstHeader("ETag");
				if (contentHeader != null) {
					eTag = contentHeader.getValue();
				}
				
				// The total is Content-Length plus the resume offset; offset 1000 with
				// Content-Length 500 gives 1500. With no header and no offset the total is 0 and
				// the download fails with 801703. A non-numeric header throws and reaches the
				// outer catch.
				long countLength = 0L;

				if (contentLength != null) {
					countLength = Long.parseLong(contentLength);
				}
				if (downloaded > 0) {
					countLength += downloaded;
				}
				if (countLength <= 0) {
					code = 801703;
					errorDetail = "http content length is not positive";
					mHttpRequest.abort();
					break;
				}

				if (mCancel) {
					mHttpRequest.abort();
					break;
				}

				// Cancel is checked again after onStart, because the listener may call cancel from
				// inside the callback.
				int ret = mListener.onStart(countLength, contentType, mUrl, eTag, contentDisposition, contentLocation);
				if (mCancel) {
					mHttpRequest.abort();
					break;
				}

				// A nonzero return from onStart becomes the final code, with the listener's own
				// error detail.
				if (ret != 0) {
					code = ret;
					errorDetail = mListener.getLastErrorDetail();
					mHttpRequest.abort();
					break;
				}

				try {
					HttpEntity entity = response.getEntity();
					is = entity.getContent();

					if (mCancel) {
						mHttpRequest.abort();
						break;
					}

					// End of stream counts as success only when the bytes received exactly match
					// the expected total.
					for (;;) {
						int count = is.read(data);

						if (mCancel) {
							mHttpRequest.abort();
							break;
						}

						if (count == -1) {
							if (downloaded == countLength) {
								code = 0;
							} else {
								code = 801703;
								errorDetail = "http content length and downloaded length is not valid";
								mHttpRequest.abort();
							}
							break;
						}

						// The same buffer is reused on every read, so only the first count bytes
						// are valid for the listener.
						code = mListener.onBuffer(data, count);

						if (code != 0) {
							// After a cancel the detail is left empty, because the finally block
							// reports onCancel rather than onError.
							if (!mCancel) {
								errorDetail = mListener.getLastErrorDetail();
							}
							mHttpRequest.abort();
							break;
						}

						downloaded += count;

						if (mCancel) {
							mHttpRequest.abort();
							break;
						}
					}//for(;;)read http content end
				} catch (Exception e) {
					Logging.d(TAG, "", e);
					code = 801702;
					readFailed = true;
					mHttpRequest.abort();
				} finally {
					// The stream is closed and cleared so that a retry opens a new one.
					try {
						if (is != null) {
							is.close();
							is = null;
						}
					} catch (Exception e) {
						Logging.d(TAG, "", e);
					}
				}// read http content end

				if (readFailed && canRetry()) {
					continue;
				}
				break;
			}// while end
		} catch (Exception e) {
			// Any unexpected exception, such as a bad Content-Length, ends the run with 801703.
			Logging.d(TAG, "", e);
			code = 801703;
		} finally {
			Logging.d(TAG, "finally | mCancel = " + mCancel + " code=" + code);
			
			if (mHttpClient != null) {
				// Shutting down the connection manager closes its pooled connections, since each
				// run creates its own client.
				mHttpClient.getConnectionManager().shutdown();
				mHttpClient = null;
			}
			try {
				// Cancellation takes priority over the code, so a cancelled transfer never reports
				// onFinish or onError.
				if (mCancel) {
					mListener.onCancel();
				} else {
					if (code == 0) {
						mListener.onFinish();
					} else {
						mListener.onError(code, errorDetail);
					}
				}
			} catch (Exception e) {
				Logging.d(TAG, "", e);
			}
		}
	}
}
