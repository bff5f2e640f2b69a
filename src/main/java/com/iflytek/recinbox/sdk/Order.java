/*
 * Plain holder for a recording's file path, order id and order state. All three are strings that
 * start as null and are set without checks.
 */
package com.iflytek.recinbox.sdk;

/**
 * 录音文件的订单及其状态
 */
public class Order {
	private String filepath;
	private String orderId;
	private String orderState;

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
}
