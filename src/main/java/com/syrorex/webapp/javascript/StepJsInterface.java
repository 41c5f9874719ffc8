package com.syrorex.webapp.javascript;

import android.content.Context;
import android.webkit.WebView;

/**
 * The page's step counter bridge: registered on the web view; this build offers none of its calls.
 */
public class StepJsInterface {
    /**
     * Neither argument is kept; creating one has no other effect.
     */
    public StepJsInterface(Context context, WebView webView) {
    }
}
