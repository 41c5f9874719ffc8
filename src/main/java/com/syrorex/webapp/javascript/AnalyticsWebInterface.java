package com.syrorex.webapp.javascript;

import android.content.Context;

/**
 * The page's analytics bridge: registered on the web view; this build offers none of its calls.
 */
public class AnalyticsWebInterface {
    /**
     * The context is not kept; creating one has no other effect.
     */
    public AnalyticsWebInterface(Context context) {
    }
}
