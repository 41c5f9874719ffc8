package com.syrorex.webapp.javascript;

import android.content.Context;
import android.webkit.WebView;

/**
 * The page's speech synthesis bridge: registered on the web view; this build offers none of its calls.
 */
public class SpeechSynthesisJsInterface {
    /**
     * Neither argument is kept; creating one has no other effect.
     */
    public SpeechSynthesisJsInterface(Context context, WebView webView) {
    }
}
