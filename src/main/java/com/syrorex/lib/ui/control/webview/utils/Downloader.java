package com.syrorex.lib.ui.control.webview.utils;

import android.app.Activity;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.syrorex.webapp.system.utils.DownloadUtils;

/**
 * A page's download: queued in DownloadManager under the file name the server gives, opened when done.
 */
public class Downloader implements DownloadListener {
    private final Activity activity;

    public Downloader(Activity activity, WebView webView) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // The name comes from Content-Disposition when present, else from the URL path. The
        // extension is guessed from mimetype.
        new DownloadUtils(activity).downloadAndRun(url, URLUtil.guessFileName(url, contentDisposition, mimetype));
    }
}
