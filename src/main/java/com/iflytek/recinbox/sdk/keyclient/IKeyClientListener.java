package com.iflytek.recinbox.sdk.keyclient;

/**
 *  转写接口请求回调
 */
public interface IKeyClientListener {
    /**
     * 接口请求返回结果
     * @param retCode 返回码：000000 成功，100001 失败
     * @param result 接口返回值json
     */
    void onResult(String retCode, String result);
}
