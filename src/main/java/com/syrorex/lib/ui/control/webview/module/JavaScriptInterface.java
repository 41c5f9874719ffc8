package com.syrorex.lib.ui.control.webview.module;

import android.app.Activity;

/**
 * The page's "Android" bridge: registered on the web views; this build offers none of its calls.
 */
public class JavaScriptInterface {
    /**
     * Nothing is kept from the activity, so the object holds no state.
     */
    public JavaScriptInterface(Activity activity) {
    }
}
