/*
 * Lets a caller match a request to its id and type and stop it.
 */
package com.iflytek.recinbox.sdk.net;

/**
 * A request that its caller tells apart by id and type, and can cancel.
 */
public interface HttpRequest {

	long getId();

	int getType();

	void cancel();
}
