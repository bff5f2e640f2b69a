/*
 * Adds one text field to the result fields of BasicInfo.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 下载文件结果
 */
public class DownloadFileInfo extends BasicInfo {
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
