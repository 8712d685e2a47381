/*
 * Stand-in for the WeChat H5 payment SDK's order check (that SDK is not served by any package
 * registry). It answers unpaid: checkState reports NOTPAY to the listener at once, unless a test
 * has set the next answer with setNextPayState, which is used once.
 */
package com.zwxpay.android.h5_library.manager;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicReference;

public class CheckOderManager {

    /** Receives the trade state of the checked order ("SUCCESS", "NOTPAY", "PAYERROR"). */
    public interface QueryPayListener {
        void getPayState(String tradeState);
    }

    private static final String NOTPAY = "NOTPAY";

    private static final AtomicReference<String> nextPayState = new AtomicReference<String>();

    /** Answers the listener on the calling thread with the state a test set, otherwise NOTPAY. */
    public void checkState(Activity activity, String prepayId, QueryPayListener listener) {
        String state = nextPayState.getAndSet(null);
        listener.getPayState(state != null ? state : NOTPAY);
    }

    /** Test hook: the next checkState answers this trade state (for example "SUCCESS"), once. */
    public static void setNextPayState(String tradeState) {
        nextPayState.set(tradeState);
    }

    /** Test hook: drops an answer that was set but not used. */
    public static void reset() {
        nextPayState.set(null);
    }
}
