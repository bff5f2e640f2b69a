package com.iflytek.recinbox.sdk.blc.operation.interfaces;

/**
 * String values for the type and childType fields. Compare them with equals(), because strings
 * built at runtime, such as parsed response values, are not the same objects as these literals.
 */
public interface OperationTagValue {

	/************************* type 字段 ***************************/
	public static final String type_value_zero = "0";
	public static final String type_value_one = "1";
	public static final String type_value_two = "2";
	
	
	/************************* childType 字段 ***************************/
	// 录音单笔上传：含文件上传，名称、电话号码、转写结果等的上传
	// 两个接口都在此请求里面：
	// 接口一。orderinforeq  订单信息上传请求
		// cmd 字段：orderinforeq
	// 接口二。uploadsummaryreq  录音信息概要上传请求
		// cmd 字段：uploadsummaryreq
	public static final String childtype_value_2001 = "2001";
	
	// 查询转写回调列表
	// cmd 字段：querysttcallbackreq
	public static final String childtype_value_2002 = "2002";
	
	// 从云平台拉取到达的通知
	// cmd 字段：queryresultnoticereq
	public static final String childtype_value_2003 = "2003";
	
	// 查询规则:查询规则列表
	public static final String childtype_value_2004 = "2004";
	
	// 查询实体:查询实体信息
	public static final String childtype_value_2005 = "2005";
	
	// 查询规则：查询结果
	public static final String childtype_value_2006 = "2006";
	
	// 查询实体：查询结果
	public static final String childtype_value_2007 = "2007";
}
