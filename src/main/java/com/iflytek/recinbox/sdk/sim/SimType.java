/*
 * Defines the carrier categories a SIM card can be classified into.
 */
package com.iflytek.recinbox.sdk.sim;

public enum SimType {
    Null,
    /**
     * 中国移动sim卡
     */
    China_Mobile,
    /**
     * 中国联通sim卡
     */
    China_Unicom,
    /**
     * 中国电信sim卡
     */
    China_Telecom,
    /**
     * 未知sim卡类型
     */
    Unknown
}
