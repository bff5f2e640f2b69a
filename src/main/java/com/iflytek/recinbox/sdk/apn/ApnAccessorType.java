package com.iflytek.recinbox.sdk.apn;

/**
 * APN 接入点类型
 */
public enum ApnAccessorType {
	/**
	 * wifi 接入点.
	 */
	WIFI,
	/**
	 * 移动 wap.
	 */
	CMWAP,
	/**
	 * 电信 wap.
	 */
	CTWAP,
	/**
	 * 联通 wap.
	 */
	UNIWAP,
	/**
	 * 移动 net.
	 */
	CMNET,
	/**
	 * 联通 net.
	 */
	UNINET,
	/**
	 * 电信 net.
	 */
	CTNET,
	/**
	 * 未识别的 APN 或没有可用的网络连接.
	 */
	UNKNOWN;
}
