/*
 * Plain holder for a session id and user id; both stay null until set.
 */
package com.iflytek.recinbox.sdk.blc.config;

/**
 * 运行配置信息
 * 
 *
 */
public class RunConfigInfo {
	private String mSid;
	private String mUid;

	public String getSid() {
		return mSid;
	}

	public void setSid(String mSid) {
		this.mSid = mSid;
	}

	public String getUid() {
		return mUid;

	}

	public void setUid(String mUid) {
		this.mUid = mUid;
	}
}
