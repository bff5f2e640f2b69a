/*
 * Callback that receives an operation's result code, its result object, the request id and the
 * command.
 */
package com.iflytek.recinbox.sdk.blc.operation.interfaces;

import com.iflytek.recinbox.sdk.operation.IOperationResult;

public interface IOperationListener {

    public void onResult(int resultCode, IOperationResult result, long requestId, int cmd);
}
