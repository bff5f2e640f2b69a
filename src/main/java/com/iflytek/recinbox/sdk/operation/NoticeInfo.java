/*
 * Plain holder for one notice. Every field, the start and end times included, is a string stored
 * as given, so nothing is parsed or checked here.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 消息信息
 */
public class NoticeInfo {
	private String id;
	private String type;
	private String title;
	private String content;
	private String startTime;
	private String endTime;
	private String params;
	private String action;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// Puts all nine fields on one line for logs; unset fields print as "null".
		return "NoticeInfo[id=" + id + ", type=" + type + ", title=" + title + ", content=" + content
				+ ", startTime=" + startTime + ", endTime=" + endTime + ", params=" + params
				+ ", action=" + action + ", status=" + status + "]";
	}
}
