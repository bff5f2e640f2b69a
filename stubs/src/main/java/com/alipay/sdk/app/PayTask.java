/*
 * Stand-in for the payment SDK's PayTask (billing), which can't be had here. It takes no payment:
 * pay answers unpaid, a payment the user cancelled (resultStatus 6001), unless a test's own call
 * to setAnswer has set another answer. The answer has the form the SDK's PayResult parses.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String UNPAID_STATUS = "6001";
    private static final String UNPAID_MEMO = "用户中途取消";

    private static volatile String sResultStatus = UNPAID_STATUS;
    private static volatile String sMemo = UNPAID_MEMO;

    /**
     * The activity is ignored in this stub, unlike the payment SDK, which shows its payment screen
     * over it.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the status and memo that pay answers from now on; null restores unpaid. */
    public static void setAnswer(String resultStatus, String memo) {
        sResultStatus = null == resultStatus ? UNPAID_STATUS : resultStatus;
        sMemo = null == resultStatus ? UNPAID_MEMO : memo;
    }

    public String pay(String orderInfo) {
        return "resultStatus={" + sResultStatus + "};memo={" + sMemo + "};result={}";
    }
}
