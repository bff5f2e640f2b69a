/*
 * Starts SMS-code and login-template requests that return long request ids, and cancels either all
 * requests or a single one.
 */
package com.iflytek.recinbox.sdk.blc.operation.interfaces;

public interface IOperation {

    /** 发送验证码 */
    public long getSmsCode(String phoneNumber);

    /** 拉取登陆模板配置 */
    public long getModelConfig();

    /** 取消活动执行 */
    public void cancel();

    /** 单任务取消执行 */
    public void cancel(long requestId);

}
