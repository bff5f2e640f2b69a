/*
 * Exposes an Android Context, an HTTP proxy host and username/password credentials for networking
 * code.
 */
package com.iflytek.recinbox.sdk.net;

import android.content.Context;

import org.apache.http.HttpHost;
import org.apache.http.auth.UsernamePasswordCredentials;

public interface HttpContext {

    Context getContext();
	HttpHost getHttpHost();

	UsernamePasswordCredentials getUserPasswordCred();

	
}
