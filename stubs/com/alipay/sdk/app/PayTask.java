// Stand-in for the Alipay SDK's PayTask. No Alipay app and no network: pay answers as unpaid
// (resultStatus 6001, "user cancelled"). Only a test may make the next call answer otherwise,
// through setNextResultStatus (e.g. "9000" for paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextStatus;

    /**
     * The activity is ignored here; the real PayTask uses it to start Alipay's checkout.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next pay call returns (once). */
    public static synchronized void setNextResultStatus(String status) {
        nextStatus = status;
    }

    public String pay(String orderInfo) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus == null ? "6001" : nextStatus;
            nextStatus = null;
        }
        String memo = "6001".equals(status) ? "用户取消" : "";
        String result = "9000".equals(status) ? orderInfo : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
