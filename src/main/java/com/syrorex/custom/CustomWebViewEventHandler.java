package com.syrorex.custom;

import android.view.View;

import com.syrorex.lib.ui.control.webview.SwingWebViewChangeInterface;
import com.syrorex.webapp.activity.WebActivity;

import java.util.HashMap;

/**
 * Per-app hook for web view events; this app customises none.
 */
public class CustomWebViewEventHandler {
    /**
     * Nothing is kept from the activity, so this handler holds no state.
     */
    public CustomWebViewEventHandler(WebActivity activity) {
    }

    /**
     * @return null: the event is not handled here
     */
    public SwingWebViewChangeInterface.ResultModel webViewEvent(View webView, HashMap option, String eventCode) {
        // null lets the caller go on with its own handling of the event.
        return null;
    }
}
