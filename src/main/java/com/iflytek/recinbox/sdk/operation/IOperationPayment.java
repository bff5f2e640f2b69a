/*
 * Declares client operations for login, orders, audio, files and payment; the operation methods
 * return a long, cancel(long) takes a request id of the kind that
 * IOperationPaymentListener.onResult reports, and cancel() takes none.
 */
package com.iflytek.recinbox.sdk.operation;

public interface IOperationPayment
{
    public long getCode(String sParams);

    public long login(String sParams);
    
    public long anonLogin(String sParams);  

    public long getH5Url(String sParams);

    public long getOrderList(String sParams, String sIDList);

    public long autoSubmitOrderInfo(String sParams);

    public long getPayInfo(String sParams);

    public long downloadFile(String sParams);

    public long getNotice();

    public long getPrompt();
    
    public void cancel();  
	
    public void cancel(long requestId);
    
    public long register(String sParams);

    public long createOrder(String sParams);

    public long getOrder(String sParams);

    public long getOrders(String sParams);

    public long createAudio(String sParams);

    public long getAudio(String sParams);
      
    public long submitOrder(String sParams);  
     
    public long getOrderResult(String sParams);      
}
