/*
 * Adds the user id and sid of a login reply to the return code, description and success flag of
 * BasicInfo.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 登录结果
 */
public class LoginResultInfo extends BasicInfo {
	private String userid;
	private String sid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
