/*
 * Callbacks for a simple HTTP request: an error code and text, the raw response bytes, or request
 * progress given as a maximum and a current value.
 */
package com.iflytek.recinbox.sdk.net;

public interface OnHttpRequestListener {
    public void onError(int code,String desc,HttpSimpleRequest httpSimpleRequest);
    public void onResult(byte[] content,HttpSimpleRequest httpSimpleRequest);
    public void onRequestProgress(int maxProgress,int progress);
}
