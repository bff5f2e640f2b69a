/*
 * Builds IOperationPayment clients backed by OperationPaymentImpl. Both overloads wrap the
 * caller's context and the shared Environment in an HttpContext, then pass on the listener, the
 * app config and a base URL; they differ only in where the base URL comes from.
 */
package com.iflytek.recinbox.sdk.operation;

import android.content.Context;

import com.iflytek.recinbox.sdk.constant.BliUrlConstant;
import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.system.Environment;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public final class OperationImplFactory
{
    public static IOperationPayment newPaymentInstance(
            final Context ctx, IOperationPaymentListener listener)
    {
        Environment env = Environment.getInstance();
        // The first overload always targets the fixed order URL constant.
        String baseUrl = BliUrlConstant.LYB_ORDER_URL;
        DebugLog.d("BASE URL", "-----> " + baseUrl);
        // Host and credentials are fetched from Environment on each call rather than at creation,
        // so later changes there are seen; the app config, by contrast, is read once below.
        HttpContext httpContext = new HttpContext()
        {
            public Context getContext() {
                // Returns the context exactly as passed; it is not converted to the application
                // context.
                return ctx;
            }

            public HttpHost getHttpHost() {
                return env.getHttpHost();
            }
            
            public UsernamePasswordCredentials getUserPasswordCred() {
            	return env.getUserPasswordCred();
            }
        };
        return new OperationPaymentImpl(listener, httpContext,
                env.getAppConfig(), baseUrl);
    }
    
    public static IOperationPayment newPaymentInstance(String reqBaseUrl, final Context ctx, IOperationPaymentListener listener)
    {
        Environment env = Environment.getInstance();
        String baseUrl = reqBaseUrl;
        DebugLog.d("BASE URL", "-----> " + baseUrl);
        HttpContext httpContext = new HttpContext()
        {
            public Context getContext() {
                return ctx;
            }

            public HttpHost getHttpHost() {
                return env.getHttpHost();
            }
            
            public UsernamePasswordCredentials getUserPasswordCred() {
            	return env.getUserPasswordCred();
            }
        };
        return new OperationPaymentImpl(listener, httpContext,
                env.getAppConfig(), baseUrl);
    }
}
