package com.iflytek.recinbox.sdk.keyclient;

/**
 *  转写接口请求回调
 */
public interface IKeyClientListener {
    /**
     * 接口请求返回结果
     * @param action 对应接口名称
     * @param result 接口返回值json
     */
    void onResult(String action, String result);
}
