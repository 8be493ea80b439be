package com.yx.basic.common.webview;

import android.text.TextUtils;
import android.webkit.WebView;

import com.yx.basic.common.SingleManager;

/**
 * Calls the page's JavaScript from the app.
 */
public final class JSActionUtil {
    private JSActionUtil() {
    }

    /**
     * Calls the function func of the page with params as JSON (none when null); a non-empty
     * callbackId is passed first. Does nothing without a WebView.
     */
    public static void invokeJSFunc(WebView webView, String callbackId, String func, Object params) {
        if (webView == null || TextUtils.isEmpty(func)) {
            return;
        }
        StringBuilder args = new StringBuilder();
        if (!TextUtils.isEmpty(callbackId)) {
            args.append(SingleManager.getGson().toJson(callbackId));
        }
        if (params != null) {
            if (args.length() > 0) {
                args.append(',');
            }
            args.append(SingleManager.getGson().toJson(params));
        }
        webView.evaluateJavascript(func + "(" + args + ")", null);
    }
}
