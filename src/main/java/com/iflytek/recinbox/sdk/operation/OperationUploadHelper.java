/*
 * Keeps one shared upload implementation behind a singleton and forwards listener setup, upload
 * start and cancel to it. The implementation is created lazily on the first setListener,
 * startUploadFile or cancel. It is built from an HttpContext backed by Environment, the order base
 * URL and the shared AppConfig. getInstance must run first so that mContext is set before that
 * creation.
 */
package com.iflytek.recinbox.sdk.operation;

import android.content.Context;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.h5helper.RecordInfo;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.net.ProgressCallback;
import com.iflytek.recinbox.sdk.system.AppConfig;
import com.iflytek.recinbox.sdk.system.Environment;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public class OperationUploadHelper {

    /**
     * Created once by getInstance and kept for the process lifetime.
     */
    private static OperationUploadHelper instance = null;
    /**
     * Static and lazily built, so every caller of getInstance shares one upload implementation and
     * its listener.
     */
    private static OperationUploadImpl mUploadImpl;
    private static Context mContext;

    private OperationUploadHelper() {
    }

    public static synchronized OperationUploadHelper getInstance(Context context) {
        if (instance == null) {
            instance = new OperationUploadHelper();
        }
        // mContext is replaced on every call, but an implementation built earlier keeps the
        // context it captured, so only the context set before its creation reaches it.
        mContext = context;
        return instance;
    }

    public void setListener(IOperationPaymentListener listener) {
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        mUploadImpl.setListener(listener);
    }

    public long startUploadFile(UploadFileResultInfo uploadFileResult, OperationParams params, RecordInfo recordInfo, ProgressCallback progressCallback) {
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        return mUploadImpl.startUploadFile(uploadFileResult, params, recordInfo, progressCallback);
    }

    public void cancel() {
        if (null == mUploadImpl) {
            mUploadImpl = getUploadImpl();
        }
        mUploadImpl.cancel();
    }

    public boolean isUploading() {
        // Returns false without building the implementation, so asking before any upload creates
        // nothing.
        if (null == mUploadImpl) {
            return false;
        }
        return mUploadImpl.isUploading();
    }

    private OperationUploadImpl getUploadImpl() {
        // Reads mContext at this moment; that context becomes fixed inside the HttpContext handed
        // to the implementation.
        HttpContext httpContext = getHttpContext(mContext);
        String baseUrl = BliUrlConstant.LYB_ORDER_URL;
        Environment env = Environment.getInstance();
        AppConfig appConfig = env.getAppConfig();
        OperationUploadImpl impl = new OperationUploadImpl(httpContext, appConfig, baseUrl);
        return impl;
    }

    private HttpContext getHttpContext(final Context ctx) {
        final Environment env = Environment.getInstance();
        // The host and credentials are fetched from Environment on every call, so later changes
        // there are seen, while the Android context stays fixed when this object is built.
        HttpContext context = new HttpContext() {

            @Override
            public HttpHost getHttpHost() {
                return env.getHttpHost();
            }

            @Override
            public Context getContext() {
                return ctx;
            }

            @Override
            public UsernamePasswordCredentials getUserPasswordCred() {
                return env.getUserPasswordCred();
            }
        };
        return context;
    }

}
