/*
 * Receives either the response bytes or an error code and message for a HttpSimpleRequest.
 */
package com.iflytek.recinbox.sdk.blc.operation.interfaces;

import com.iflytek.recinbox.sdk.net.HttpSimpleRequest;

public interface OnHttpRequestListener {
    public void onResult(byte[] data, HttpSimpleRequest request);
    public void onError(int errorCode, String sMessage, HttpSimpleRequest request);
}
