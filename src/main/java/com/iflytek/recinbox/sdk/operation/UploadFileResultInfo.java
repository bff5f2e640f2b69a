/*
 * Holds upload-state values as plain strings, exactly as the setters receive them.
 * OperationUploadImpl parses blocksize and uploadedsize as decimal ints, turning null, unparsable
 * or negative values into 0 and capping them at the file length.
 */
package com.iflytek.recinbox.sdk.operation;

/**
 * 获取上传状态
 *
 */
public class UploadFileResultInfo extends BasicInfo {
	
	private String maxupsize;
	private String blocksize;
	private String orderid;
	private String lastindex;
	private String uploadedsize;
	/**
	 * 允许上传文件的最大size
	 */
	public String getMaxupsize() {
		return maxupsize;
	}
	public void setMaxupsize(String maxupsize) {
		this.maxupsize = maxupsize;
	}
	/**
	 * 每次上传的块大小
	 */
	public String getBlocksize() {
		return blocksize;
	}
	public void setBlocksize(String blocksize) {
		this.blocksize = blocksize;
	}
	/**
	 * 上传订单号
	 */
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getLastindex() {
		return lastindex;
	}
	public void setLastindex(String lastindex) {
		this.lastindex = lastindex;
	}
	/**
	 * 已上传文件大小
	 */
	public String getUploadedsize() {
		// Serves as the byte offset skipped before the next block is read.
		return uploadedsize;
	}
	public void setUploadedsize(String uploadedsize) {
		this.uploadedsize = uploadedsize;
	}
	
	
	
}
