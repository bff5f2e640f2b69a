/*
 * Holds one recognition request: its parameter bundle, the audio input, and the listener to
 * notify. It also holds the outcome as it builds up: the result text, error code, completion flag
 * and time of the last result. Every member is a plain getter or setter with no checks or locking,
 * so any sharing between threads must be handled by the callers.
 */
package com.iflytek.recinbox.sdk.speech.util;

import android.os.Bundle;

import com.iflytek.recinbox.sdk.speech.interfaces.IAudioInputStream;
import com.iflytek.recinbox.sdk.speech.interfaces.IRecognizeListener;

public class RecognizeMessage {
    private Bundle param;
    private IAudioInputStream input;
    /**
     * Stays 0 until setLastResultTime is called; nothing here updates it.
     */
    private long lastResultTime;
    private boolean isResultOver;
    private int errorCode;
    private String result;
    private IRecognizeListener listener;

    public IAudioInputStream getInput() {
        return input;
    }

    public void setInput(IAudioInputStream input) {
        this.input = input;
    }

    public Bundle getParam() {
        return param;
    }

    public void setParam(Bundle param) {
        this.param = param;
    }

    public boolean isResultOver() {
        return isResultOver;
    }

    public void setResultOver(boolean isResultOver) {
        this.isResultOver = isResultOver;
    }

    public long getLastResultTime() {
        return lastResultTime;
    }

    public void setLastResultTime(long lastResultTime) {
        this.lastResultTime = lastResultTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public IRecognizeListener getListener() {
        return listener;
    }

    public void setListener(IRecognizeListener listener) {
        this.listener = listener;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
