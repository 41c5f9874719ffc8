package com.syrorex.lib.ui.control.webview;

import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * What the screen that hosts the web views does when a page starts, opens or closes a window, or asks for an event.
 */
public interface SwingWebViewChangeInterface {
    /**
     * param names the event, e.g. "onPageStarted".
     */
    void webViewChange(View webView, String url, String param);

    /**
     * resultMsg must get the new web view and be sent, or the page's window.open gets no window.
     */
    void createPopupWindow(WebView view, boolean isDialog, Message resultMsg);

    /**
     * Called when a page closes its own window.
     */
    void closeSubWebView(WebView view);

    /**
     * @return null when the event is not handled
     */
    ResultModel webViewEvent(View webView, HashMap option, String eventCode);

    class ResultModel {
        // true: the event was handled and the web view does nothing more with it
        public boolean handled;
    }
}
