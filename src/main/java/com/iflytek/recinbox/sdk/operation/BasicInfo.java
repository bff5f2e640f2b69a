/*
 * Common result fields: return code, description and success flag. DownloadFileInfo and
 * LoginResultInfo extend them, and successful stays false until set.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 请求结果的基础信息：返回码、描述、是否成功
 */
public class BasicInfo implements IOperationResult {
	private String retCode;
	private String desc;
	private boolean successful;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String retCode) {
		this.retCode = retCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}
}
