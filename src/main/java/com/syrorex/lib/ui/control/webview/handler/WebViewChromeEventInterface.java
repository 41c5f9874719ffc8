/*
 * These are the two chrome events that SwingWebChromeClient passes to its owner: load progress (0
 * to 100) and the page title.
 */
package com.syrorex.lib.ui.control.webview.handler;

import android.webkit.WebView;

public interface WebViewChromeEventInterface {
    void onProgressChanged(WebView webview, int newProgress);

    void onReceivedTitle(WebView view, String titleString);
}
