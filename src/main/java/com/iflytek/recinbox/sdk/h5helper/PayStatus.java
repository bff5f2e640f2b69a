package com.iflytek.recinbox.sdk.h5helper;

/**
 * 购买结果状态
 */
public interface PayStatus {
    // 购买失败
    int STATUS_PAY_FAIL = 0;
    // 购买取消
    int STATUS_PAY_CANCEL = 1;
    // 购买成功
    int STATUS_PAY_SUCCESS = 2;
}
