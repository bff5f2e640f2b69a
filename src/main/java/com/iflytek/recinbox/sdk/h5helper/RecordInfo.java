/*
 * Holds the file, order and call details of one recording as plain fields with getters and
 * setters; nothing is computed or checked here. Strings start as null and the numeric fields at 0
 * until set.
 */
package com.iflytek.recinbox.sdk.h5helper;

import com.iflytek.recinbox.sdk.db.DbConstant;

/**
 * 订单对应的录音信息
 */
public class RecordInfo {
	private String fileId;
	private String filePath;
	private String desc;
	private String orderid;
	private String title;
	private String address;
	private String callName;
	private String callNumber;
	/**
	 * The size, date and duration fields carry no unit logic here; each setter's value is returned
	 * unchanged by its getter.
	 */
	private long filesize;
	private long date;
	private long duration;
	private long ringDuration;
	/**
	 * Starts as DbConstant.TYPE_NORMAL_RECORD, so a record never given a type counts as a normal
	 * record.
	 */
	private char type = DbConstant.TYPE_NORMAL_RECORD;
	/**
	 * A char rather than a number, so comparisons against it must use character literals such as
	 * '0'.
	 */
	private char status = '0';

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCallName() {
		return callName;
	}

	public void setCallName(String callName) {
		this.callName = callName;
	}

	public String getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(String callNumber) {
		this.callNumber = callNumber;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getRingDuration() {
		return ringDuration;
	}

	public void setRingDuration(long ringDuration) {
		this.ringDuration = ringDuration;
	}

	public char getType() {
		return type;
	}

	public void setType(char type) {
		this.type = type;
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}
}
