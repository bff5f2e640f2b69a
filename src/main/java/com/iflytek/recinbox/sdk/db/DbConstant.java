/*
 * Names the tables and columns and three record-type characters. DatabaseHelper and the adapters
 * build their SQL by concatenating these strings, so changing a value renames the column in both
 * the schema and every query. Existing databases keep the old names, because upgrades only create
 * missing tables.
 */
package com.iflytek.recinbox.sdk.db;

public interface DbConstant {
	/**
	 * Single-character type codes; being char constants, they are distinct from the string column
	 * names below.
	 */
	public static final char TYPE_NORMAL_RECORD = '0';
	public static final char TYPE_CALL_OUT = '1';
	public static final char TYPE_CALL_IN = '2';

	String record_info = "record_info";
	/**
	 * Shared by record_info and order_info: the order table's file column uses this same name.
	 */
	String file_path = "file_path";
	String file_name = "file_name";
	String date = "date";
	String duration = "duration";
	String title = "title";
	String description = "description";
	String address = "address";
	String type = "type";
	String status = "status";
	String call_number = "call_number";
	String call_name = "call_name";
	String ring_duration = "ring_duration";
	String tag_info = "tag_info";
	String modify_time = "modify_time";
	String sync_time = "sync_time";
	
	String table_black_contacts = "CallBlackContacts";
	String id = "id";
	String contact_id = "ContactID";
	String contact_number = "ContactNumber";
	String contact_name = "ContactName";
	
	String meta_info = "meta_info";		// 云平台返回信息
	String vspp_info = "vspp_info";		// 供车载端用的信息（根据vspp文档生成的）默认以json方式存数据库
	String stt_all = "stt_all";			// 云平台返回的普通转写全文
	String stt_part = "stt_part";		// 云平台返回的普通转写部分字段
	String stt_original_part = "stt_original_part";		// 云平台返回的普通转写部分原始字段
	String vspp_original_int_array = "vspp_original_int_array";		// 供车载端用的信息（根据vspp文档生成的）默认以二进制方式存数据库
	
	
	// 自动上传失败次数表。表里存储的是，自动上传后，确认已有上传的文件路径列表（这时候服务端为未完成通知回调）
	String auto_upload_info = "auto_upload_info";
	String upload_time = "upload_time";
	String priority = "priority";
	
	// 订单表
	String order_info = "order_info";
	String order_id = "order_id";
	/**
	 * Scopes order lookups: every OrderInfoAdapter query matches order_id or file_path together
	 * with user_id.
	 */
	String user_id = "user_id";
	String order_status = "order_status";
	
	// 消息表
	String notice_info = "notice_info";
	String notice_id = "notice_id";
	String notice_content = "notice_content";
	String notice_title = "notice_title";
	String notice_param = "notice_param";
	String notice_type = "notice_type";
	String notice_action = "notice_action";
	/**
	 * Together with notice_end, this bounds a notice's active window: queryNotice returns a row
	 * only when start <= now <= end.
	 */
	String notice_start = "notice_start";
	String notice_end = "notice_end";
	/**
	 * NoticeInfoAdapter.queryNotice returns only rows whose value here is '0'.
	 */
	String notice_status = "notice_status";
}
