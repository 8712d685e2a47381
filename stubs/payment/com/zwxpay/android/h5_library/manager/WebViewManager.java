/*
 * Stand-in for the WeChat H5 payment SDK's WebViewManager (that SDK is not served by any package
 * registry). showWebView only records the URL it was given; no page opens, so nothing is paid.
 */
package com.zwxpay.android.h5_library.manager;

import android.content.Context;

public class WebViewManager {

    private static volatile String lastUrl;

    public WebViewManager(Context context) {
    }

    /** Records the URL and does nothing else. */
    public void showWebView(String url) {
        lastUrl = url;
    }

    /** Test hook: the URL of the last showWebView call since the last reset, or null. */
    public static String lastShownUrl() {
        return lastUrl;
    }

    /** Test hook: forgets the recorded URL. */
    public static void reset() {
        lastUrl = null;
    }
}
