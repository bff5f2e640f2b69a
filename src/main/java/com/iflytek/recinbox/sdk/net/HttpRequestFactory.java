/*
 * Builds HttpSimpleRequest objects; code outside this package cannot call that class's constructor
 * directly.
 */
package com.iflytek.recinbox.sdk.net;

/**
 * Makes the requests; each one drives its own HttpClients thread, so it serves one request only.
 */
public final class HttpRequestFactory {

	public static HttpSimpleRequest newSimpleRequestInstance(long id, int type, boolean gzip,
			HttpContext context, String contentType) {
		return new HttpSimpleRequest(id, type, gzip, context, contentType);
	}

	public static HttpSimpleRequest newSimpleRequestInstance(long id, int type, boolean gzip,
			HttpContext context) {
		// Passes null as the content type.
		return newSimpleRequestInstance(id, type, gzip, context, null);
	}
}
