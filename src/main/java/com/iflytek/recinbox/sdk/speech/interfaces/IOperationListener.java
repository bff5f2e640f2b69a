/*
 * Declares callbacks for ID generation, upload progress and completion, and result retrieval.
 */
package com.iflytek.recinbox.sdk.speech.interfaces;

public interface IOperationListener {
    void onGenerateId(int errorCode, String strId);

    void onUploadFinish(int errorCode);

    void onUploadProgress(long cur, long total);

    void onGetResult(int errorCode, String strResult);
}
