/*
 * Sets up the main web view and holds the state that its clients share with the host activity.
 * init turns on JavaScript, DOM storage and multiple windows, then attaches a SwingWebClient wired
 * to the activity, a SwingWebChromeClient backed by this control, and a Downloader. A chrome
 * client writes the chooser's capture URIs here and records itself as the client awaiting the
 * chooser result, and the activity reads these when the result arrives. A separate map keeps
 * JavaScript interface objects by name.
 */
package com.syrorex.lib.ui.control.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.syrorex.lib.ui.control.webview.handler.WebViewChromeEventInterface;
import com.syrorex.lib.ui.control.webview.utils.Downloader;
import com.syrorex.webapp.activity.Myinterface;

import java.util.HashMap;

/**
 * Sets the main web view up and keeps what its clients share: the named JavaScript interfaces, the chrome
 * client whose file chooser is open and the chooser's capture targets.
 */
public class SwingWebViewControl {
    private final HashMap<String, Object> javascriptInterfaces = new HashMap<>();
    private SwingWebChromeClient currentWebChromeClientForResult;
    /**
     * This is the photo target of the latest chooser that offered the camera; it isn't cleared, so
     * a chooser without the camera leaves the earlier value in place.
     */
    private Uri cameraImageUri;
    private Uri videoCaptureImageUri;

    public SwingWebViewControl(Activity activity) {
    }

    public void init(final Activity activity, SwingWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Both settings are needed for window.open to reach onCreateWindow; without support for
        // multiple windows, WebView opens the new page in the current view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);

        SwingWebClient swingWebClient = new SwingWebClient(activity);
        // The host hook is wired only when the activity implements the interface; otherwise links
        // follow the scheme rules alone.
        if (activity instanceof SwingWebViewChangeInterface) {
            swingWebClient.setWebViewChangeInterface((SwingWebViewChangeInterface) activity);
        }
        webView.setWebViewClient(swingWebClient);
        // Progress is passed on only when the activity implements Myinterface, and titles are
        // dropped.
        SwingWebChromeClient swingWebChromeClient = new SwingWebChromeClient(activity, this, new WebViewChromeEventInterface() {
            @Override
            public void onProgressChanged(WebView webview, int newProgress) {
                if (activity instanceof Myinterface) {
                    ((Myinterface) activity).onProgressChanged(webview, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String titleString) {
            }
        });
        // WebActivity.onActivityResult reads it for every result: the main view's client until a chooser opens
        currentWebChromeClientForResult = swingWebChromeClient;
        webView.setWebChromeClient(swingWebChromeClient);
        // Downloads started by the page go to Downloader, which queues them for the system
        // download manager.
        webView.setDownloadListener(new Downloader(activity, webView));
    }

    /**
     * This only stores the object: a name already in use is replaced, and nothing is registered on
     * a web view here.
     */
    public void addJavascriptInterface(Object javascriptInterface, String name) {
        javascriptInterfaces.put(name, javascriptInterface);
    }

    /**
     * Returns null for a name that was never added.
     */
    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    public SwingWebChromeClient getCurrentWebChromeClientForResult() {
        return currentWebChromeClientForResult;
    }

    public void setCurrentWebChromeClientForResult(SwingWebChromeClient currentWebChromeClientForResult) {
        this.currentWebChromeClientForResult = currentWebChromeClientForResult;
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }

    public void setCameraImageUri(Uri cameraImageUri) {
        this.cameraImageUri = cameraImageUri;
    }

    public Uri getVideoCaptureImageUri() {
        return videoCaptureImageUri;
    }

    public void setVideoCaptureImageUri(Uri videoCaptureImageUri) {
        this.videoCaptureImageUri = videoCaptureImageUri;
    }
}
