/*
 * Creates an OperationImpl bound to a fixed base URL, to the app configuration from the
 * Environment singleton, and to an HttpContext that hands out the given Android context. The proxy
 * host and credentials are fetched from Environment each time they are asked for, rather than
 * captured once when the instance is created.
 */
package com.iflytek.recinbox.sdk.blc.operation.impl;

import android.content.Context;

import com.iflytek.recinbox.sdk.net.HttpContext;
import com.iflytek.recinbox.sdk.blc.operation.interfaces.IOperation;
import com.iflytek.recinbox.sdk.blc.operation.interfaces.IOperationListener;
import com.iflytek.recinbox.sdk.system.Environment;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public final class OperationImplFactory {
	public static IOperation newInstance(final Context ctx,IOperationListener listener){
		Environment env = Environment.getInstance();
		String baseUrl = "http://operation.example/do";

		HttpContext context = new HttpContext() {

			@Override
			public Context getContext() {
				return ctx;
			}

			@Override
			public HttpHost getHttpHost() {
				return env.getHttpHost();
			}

			@Override
			public UsernamePasswordCredentials getUserPasswordCred() {
				return env.getUserPasswordCred();
			}
		};
		return new OperationImpl(listener,context,env.getAppConfig(),baseUrl);
	}
}
