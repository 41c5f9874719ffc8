package com.syrorex.webapp.activity;

import android.webkit.WebView;

/**
 * Page load progress of the main and popup web views.
 */
public interface Myinterface {
    /**
     * Receives the web view whose load progress changed and its new value.
     */
    void onProgressChanged(WebView view, int newProgress);
}
