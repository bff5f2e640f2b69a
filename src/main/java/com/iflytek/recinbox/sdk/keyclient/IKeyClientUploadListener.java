package com.iflytek.recinbox.sdk.keyclient;

public interface IKeyClientUploadListener {
    /**
     * 上传过程中进度回调
     *
     * @param totalLength 总大小
     * @param length 已上传大小
     */
    void onProgress(long totalLength, long length);

    /**
     * 上传结束的回调，返回成功或失败结果
     * @param retCode 返回码：000000 成功，其他为失败
     * @param result 结果
     */
    void onResult(String retCode, String result);
}
