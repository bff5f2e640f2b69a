/*
 * Base class for request parameter objects: subclasses override toJsonString, which returns "" by
 * default, and use putNotEmpty to leave out null or empty values.
 */
package com.iflytek.recinbox.sdk.account;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Param {

	public Param() {
		super();
	}
	
	public String toJsonString() {
		return "";
	}

	/**
	 * Empty values are left out of the request.
	 */
	protected static void putNotEmpty(JSONObject obj, String key, String value) throws JSONException {
		if (!TextUtils.isEmpty(value)) {
			obj.put(key, value);
		}
	}

}
