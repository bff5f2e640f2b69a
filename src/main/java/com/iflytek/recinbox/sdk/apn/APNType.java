package com.iflytek.recinbox.sdk.apn;

/**
 * @see 路由类型
 */
public enum APNType {
	/* 路由的网络类型 */
	Net, // 直连
	/**
	 * Java allows the trailing comma before the closing brace.
	 */
	Wap, // 代理
}
