/*
 * Holds the aeskey, type and phone of a verify-code request and serializes them with putNotEmpty
 * under OperationTag keys.
 */
package com.iflytek.recinbox.sdk.account;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.OperationTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码的请求参数
 */
public class VerifySpecParam extends Param {
	private static final String TAG = "VerifySpecParam";
	private String aeskey;
	private String type;
	private String phone;

	public void setAeskey(String aeskey) {
		this.aeskey = aeskey;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toJsonString() {
		JSONObject obj = new JSONObject();
		try {
			putNotEmpty(obj, OperationTag.aeskey, aeskey);
			putNotEmpty(obj, OperationTag.type, type);
			putNotEmpty(obj, OperationTag.phone, phone);
		} catch (JSONException e) {
			// The error is only logged, so the JSON of the keys put before it is still returned.
			DebugLog.d(TAG, "toJsonString", e);
		}
		return obj.toString();
	}
}
