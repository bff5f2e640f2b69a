/*
 * Receives each operation's outcome, with its request id and type, plus progress updates.
 */
package com.iflytek.recinbox.sdk.operation;

public interface IOperationPaymentListener
{
    public void onResult(int iErrId, IOperationResult result, long requestID, int operationType);

    public void onProgress(int progress);

}
