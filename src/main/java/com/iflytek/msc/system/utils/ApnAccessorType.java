package com.iflytek.msc.system.utils;

/**
 * 当前网络接入状态描述
 * 
 */
public enum ApnAccessorType {
	/** WIFI网络接入网络 */
	WIFI,
	/** 移动代理接入网络 */
	CMWAP,
	/** 电信代理接入网络 */
	CTWAP,
	/** 联通代理接入 */
	UNIWAP,
	/** 移动APN接入 */
	CMNET,
	/** 联通APN接入 */
	UNINET,
	/** 电信APN接入 */
	CTNET,
	/** 未知网络接入 */
	UNKNOWN
}
