/*
 * Empty marker type for results passed to IOperationPaymentListener.onResult.
 */
package com.iflytek.recinbox.sdk.operation;

public interface IOperationResult
{
}
