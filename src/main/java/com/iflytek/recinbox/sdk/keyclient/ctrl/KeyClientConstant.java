/*
 * Mutable static strings that every IflytekKeyClient constructor overwrites.
 */
package com.iflytek.recinbox.sdk.keyclient.ctrl;

/**
 * 转写接口常量定义：生成签名串所需参数
 */
public class KeyClientConstant {
	public static  String SESSIONId=""; // 生成签名串参数
	public static  String AESKEY=""; //生成签名串参数
}
