package com.iflytek.recinbox.sdk.account;

/**
 * The default toJsonString yields "", which buildParams would embed as-is.
 */
public class Param {

	public Param() {
		super();
	}
	
	public String toJsonString() {
		return "";
	}

}
