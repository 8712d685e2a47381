/*
 * Stand-in for the UnionPay payment SDK's UPPayAssistEx (that SDK is not served by any package
 * registry). It answers unpaid: startPay reports the payment plugin as not installed, unless a
 * test has set the next answer with setNextStartPayResult, which is used once.
 * installUPPayPlugin only counts its calls.
 */
package com.unionpay;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class UPPayAssistEx {

    /** startPay's answer when the payment plugin is not installed. */
    private static final int PLUGIN_NOT_INSTALLED = -1;

    private static final AtomicReference<Integer> nextStartPayResult = new AtomicReference<Integer>();
    private static final AtomicInteger installCalls = new AtomicInteger();

    /** Returns the answer a test set for this call, otherwise -1 (plugin not installed). */
    public static int startPay(Context context, String spId, String sysProvider, String tn,
            String mode) {
        Integer result = nextStartPayResult.getAndSet(null);
        return result != null ? result.intValue() : PLUGIN_NOT_INSTALLED;
    }

    /** Records the call and does nothing else. */
    public static void installUPPayPlugin(Context context) {
        installCalls.incrementAndGet();
    }

    /** Test hook: the next startPay returns this code (0 = plugin valid, 2 = needs upgrade), once. */
    public static void setNextStartPayResult(int result) {
        nextStartPayResult.set(result);
    }

    /** Test hook: how many times installUPPayPlugin was called since the last reset. */
    public static int installPluginCalls() {
        return installCalls.get();
    }

    /** Test hook: drops an answer that was set but not used and zeroes the install count. */
    public static void reset() {
        nextStartPayResult.set(null);
        installCalls.set(0);
    }
}
