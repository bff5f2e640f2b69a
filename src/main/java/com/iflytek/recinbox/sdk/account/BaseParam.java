/*
 * Gathers the device, network, app and user fields of a request through setters and serializes
 * them in toJsonString. Each field is passed with its OperationTag key to the inherited
 * putNotEmpty, in a fixed order. The setters check nothing, so any handling of null or empty
 * values is left to putNotEmpty.
 */
package com.iflytek.recinbox.sdk.account;

import com.iflytek.recinbox.sdk.log.DebugLog;
import com.iflytek.recinbox.sdk.operation.OperationTag;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求的基础数据段
 */
public class BaseParam extends Param {
	private static final String TAG = "BaseParam";
	private String aid;
	private String apn;
	private String imei;
	private String imsi;
	private String ua;
	private String osid;
	private String df;
	private String appid;
	private String version;
	private String userid;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public void setOsid(String osid) {
		this.osid = osid;
	}

	public void setDf(String df) {
		this.df = df;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	@Override
	public String toJsonString() {
		// The object is filled key by key, so a failure partway leaves the keys written before it
		// in place.
		JSONObject obj = new JSONObject();
		try {
			putNotEmpty(obj, OperationTag.Aid, aid);
			putNotEmpty(obj, OperationTag.apn, apn);
			putNotEmpty(obj, OperationTag.IMEI, imei);
			putNotEmpty(obj, OperationTag.IMSI, imsi);
			putNotEmpty(obj, OperationTag.Ua, ua);
			putNotEmpty(obj, OperationTag.osid, osid);
			putNotEmpty(obj, OperationTag.df, df);
			putNotEmpty(obj, OperationTag.appid, appid);
			putNotEmpty(obj, OperationTag.Version, version);
			putNotEmpty(obj, OperationTag.userid, userid);
		} catch (JSONException e) {
			DebugLog.d(TAG, "toJsonString", e);
		}
		return obj.toString();
	}
}
