package com.iflytek.recinbox.sdk.blc.operation.interfaces;

/**
 * Renaming or reordering these constants changes their name() and ordinal() values.
 */
public enum OperationCmd {
    sendcode,//发送验证码
    getconfig,//获取模板配置接口
    vregister//登陆验证
}
