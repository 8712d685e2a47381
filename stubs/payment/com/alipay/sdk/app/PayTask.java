/*
 * Stand-in for the Alipay payment SDK's PayTask (that SDK is not served by any package registry).
 * It answers unpaid: every pay() returns a user-cancelled result, unless a test has set the next
 * answer with setNextResult, which is used once.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class PayTask {

    /** The cancelled answer, in the result-string form the payment SDK returns. */
    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static final AtomicReference<String> nextResult = new AtomicReference<String>();

    public PayTask(Activity activity) {
    }

    /** Returns the answer a test set for this call, otherwise the cancelled result. */
    public String pay(String orderInfo, boolean showLoading) {
        String result = nextResult.getAndSet(null);
        return result != null ? result : CANCELLED;
    }

    /**
     * Test hook: the next pay() returns this text (for example
     * {@code "resultStatus={9000};memo={};result={}"}), once.
     */
    public static void setNextResult(String result) {
        nextResult.set(result);
    }

    /** Test hook: drops an answer that was set but not used. */
    public static void reset() {
        nextResult.set(null);
    }
}
