/*
 * Holds the fields of a login request and turns them into JSON text in toJsonString. Each of the
 * seven fields goes through the inherited putNotEmpty under its OperationTag key. The setters
 * store values unchecked, so the caller decides which fields are filled.
 */
package com.iflytek.recinbox.sdk.account;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.OperationTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的请求参数
 */
public class LoginSpecParam extends Param {
	private static final String TAG = "LoginSpecParam";
	private String aeskey;
	private String type;
	private String phone;
	private String verifycode;
	private String password;
	private String authfrom;
	private String authcode;

	public void setAeskey(String aeskey) {
		this.aeskey = aeskey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setVerifycode(String verifycode) {
		this.verifycode = verifycode;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAuthfrom(String authfrom) {
		this.authfrom = authfrom;
	}

	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}

	@Override
	public String toJsonString() {
		// The fields are added one by one in a fixed order, so a failing key leaves the earlier
		// keys in the object.
		JSONObject obj = new JSONObject();
		try {
			putNotEmpty(obj, OperationTag.aeskey, aeskey);
			putNotEmpty(obj, OperationTag.type, type);
			putNotEmpty(obj, OperationTag.phone, phone);
			putNotEmpty(obj, OperationTag.verifycode, verifycode);
			putNotEmpty(obj, OperationTag.password, password);
			putNotEmpty(obj, OperationTag.authfrom, authfrom);
			putNotEmpty(obj, OperationTag.authcode, authcode);
		} catch (JSONException e) {
			// The JSONException is only logged, so the caller always gets a string: the JSON of
			// the keys put before the failure.
			DebugLog.d(TAG, "toJsonString", e);
		}
		return obj.toString();
	}
}
