/*
 * Routes the web views' page events. Page starts go to the host's webViewChange as
 * "onPageStarted", and main-frame load errors go to WebActivity's error page. A link goes first to
 * the host's webViewEvent as "shouldOverrideUrlLoading", and a non-null result decides what
 * happens. Otherwise an http or https link loads in the view, and any other scheme is handed to
 * the system as an intent.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrorex.webapp.activity.WebActivity;

import java.util.HashMap;

/**
 * Page events of the app's web views: page start to the host screen, main-frame errors to the error page,
 * links to the host's event hook, then to the view (http and https) or to the system (other schemes).
 */
public class SwingWebClient extends WebViewClient {
    private final Activity activity;
    /**
     * Optional: while null, page starts aren't reported and links skip the host hook.
     */
    private SwingWebViewChangeInterface webViewChangeInterface;

    public SwingWebClient(Activity activity) {
        this.activity = activity;
    }

    public void setWebViewChangeInterface(SwingWebViewChangeInterface webViewChangeInterface) {
        this.webViewChangeInterface = webViewChangeInterface;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (webViewChangeInterface != null) {
            webViewChangeInterface.webViewChange(view, url, "onPageStarted");
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of subresources such as images or scripts are ignored, so only a failed page
        // replaces the view's content.
        if (request.isForMainFrame() && activity instanceof WebActivity) {
            ((WebActivity) activity).ShowErrorPage(request.getUrl().toString(), String.valueOf(error.getDescription()));
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        if (webViewChangeInterface != null) {
            HashMap<String, Object> option = new HashMap<>();
            option.put("url", url);
            SwingWebViewChangeInterface.ResultModel result = webViewChangeInterface.webViewEvent(view, option, "shouldOverrideUrlLoading");
            if (result != null) {
                // The host decides outright: true stops the load, false lets WebView load the URL.
                return result.handled;
            }
        }

        if (url.startsWith("http://") || url.startsWith("https://")) {
            // False lets WebView load the link itself.
            return false;
        }

        try {
            // "intent:" URIs are parsed together with their extras and target; any other scheme,
            // for example "tel:123", becomes an ACTION_VIEW intent.
            Intent intent = url.startsWith("intent:") ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME) : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            // When the parse fails or no app can take the intent, the error is only logged, and
            // the method still returns true so the view doesn't try to load the scheme itself.
            e.printStackTrace();
        }
        return true;
    }
}
