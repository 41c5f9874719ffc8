package com.syrorex.lib.ui.control.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

/**
 * The app's web view: reports its scrolling to ObservableScrollViewCallbacks.
 */
public class SwingWebView extends ObservableWebView {

    /**
     * Inflated from a layout. Settings are left at their defaults here.
     */
    public SwingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A web view built in code (the popups: isMainWebView false), with JavaScript and DOM storage on.
     */
    public SwingWebView(Context context, boolean isMainWebView) {
        // JavaScript and DOM storage are switched on here, as init does for the main view.
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }
}
