/*
 * Callbacks from an engine session: byte result chunks flagged isLast, error codes, the session
 * id, and init completion.
 */
package com.iflytek.msc.interfaces;

import android.os.Bundle;

public interface IMscListener {

    public void onResult(byte[] recData, Bundle recBundle, boolean isLast);

    public void onError(int errorCode, Bundle recBundle);

    public void onSessionBegin(char[] sessionId);

    /**
     * 引擎初始化完成回调
     */
    public void onInitFinish(boolean success, String threadId);

}
