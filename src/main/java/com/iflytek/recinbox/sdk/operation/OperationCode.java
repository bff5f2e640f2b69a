/*
 * Integer operation codes in the 1000, 2000, 3000 and 9000 ranges, plus two string codes; all
 * integer values are distinct, and as interface fields they are implicitly public static final.
 */
package com.iflytek.recinbox.sdk.operation;

public interface OperationCode
{
    int UNDEFINE        = 0;
    
    int uploadFile      = 1001;
    int uploadOrder     = 1002;
    int giveupOrder     = 1003;
    int getPaymentData  = 1004;
    int getPaymentList  = 1005;
    int getOrderInfo    = 1006;
    int downloadFile    = 1007;
    int getH5Url        = 1008;
    /**
     * Out of sequence: 1016 sits among the 1000-range codes, while getNotice is 1010.
     */
    int GET_MODEL_CONFIG = 1016;
    int getNotice       = 1010;
    
    int login           = 2001;
    int register        = 2002;
    int verifycode      = 2003;
    int GET_SMS_CODE    = 2005;
    int anonLogin		= 2006;
    
    int getPrompt       = 3001;
    
    int createOrder     = 9001;
    int getOrder        = 9002;
    int getOrders       = 9003;
	int createAudio     = 9004;
    int getAudio        = 9005;
    int submitOrder     = 9006;
    int getOrderResult  = 9007;
    int kc_uploadFile   = 9008;
    int kc_uploadFile_part = 9009;
    
    String OP_ACTIVITY  = "FD01001";
    String OP_RECOGNIZER_DURATION = "FD01002";
}
