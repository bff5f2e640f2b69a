/*
 * Result of a payment-info request: return code, description and pay info text. All three are
 * plain strings set by whoever parses the reply, and the class is typed as an IOperationResult.
 */
package com.iflytek.recinbox.sdk.h5helper;

import com.iflytek.recinbox.sdk.operation.IOperationResult;

/**
 * 支付信息请求结果
 */
public class GetPaymentInfo implements IOperationResult {
	private String retcode;
	private String desc;
	private String payinfo;

	public String getRetcode() {
		return retcode;
	}

	public void setRetcode(String retcode) {
		this.retcode = retcode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPayinfo() {
		return payinfo;
	}

	public void setPayinfo(String payinfo) {
		this.payinfo = payinfo;
	}
}
