/*
 * Holds the fields of a registration request: type, user name, password, verify code and the auth
 * pair. toJsonString writes each one through the inherited putNotEmpty under its OperationTag key.
 * The setters check nothing.
 */
package com.iflytek.recinbox.sdk.account;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.OperationTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册的请求参数
 */
public class RegisterParam extends Param {
	private static final String TAG = "RegisterParam";
	private String type;
	private String username;
	private String password;
	private String verifycode;
	private String authfrom;
	private String authcode;

	public void setType(String type) {
		this.type = type;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public void setAuthfrom(String authfrom) {
		this.authfrom = authfrom;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	@Override
	public String toJsonString() {
		// The keys are added in a fixed order, so a failure partway keeps the keys already
		// written.
		JSONObject obj = new JSONObject();
		try {
			putNotEmpty(obj, OperationTag.type, type);
			putNotEmpty(obj, OperationTag.username, username);
			putNotEmpty(obj, OperationTag.password, password);
			putNotEmpty(obj, OperationTag.verifycode, verifycode);
			putNotEmpty(obj, OperationTag.authfrom, authfrom);
			putNotEmpty(obj, OperationTag.authcode, authcode);
		} catch (JSONException e) {
			// The error is only logged, so the text of the partly filled object is returned and
			// the result is never null.
			DebugLog.d(TAG, "toJsonString", e);
		}
		return obj.toString();
	}
}
