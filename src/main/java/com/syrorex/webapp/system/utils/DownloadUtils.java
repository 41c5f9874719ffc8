/*
 * Queues the URL with the system DownloadManager under the given file name in the public Downloads
 * folder. It then registers a receiver for download completion on the activity. When its own
 * download finishes, the receiver unregisters itself and starts a view intent with the downloaded
 * file's URI and MIME type.
 */
package com.syrorex.webapp.system.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

/**
 * Downloads a file into Downloads with DownloadManager and opens it when the download is done.
 */
public class DownloadUtils {
    private final Activity activity;

    public DownloadUtils(Activity activity) {
        this.activity = activity;
    }

    public void downloadAndRun(String url, String fileName) {
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // The id returned here is the only link between this request and the completion broadcast.
        final long downloadId = downloadManager.enqueue(request);

        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Completion broadcasts arrive for every download; ids other than the one queued
                // here are ignored, and the receiver stays registered until its own id arrives.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
                    return;
                }
                // The receiver is unregistered before the file is opened, so it runs once even if
                // starting the viewer fails.
                activity.unregisterReceiver(this);
                try {
                    Intent open = new Intent(Intent.ACTION_VIEW);
                    open.setDataAndType(downloadManager.getUriForDownloadedFile(downloadId), downloadManager.getMimeTypeForDownloadedFile(downloadId));
                    // The read grant lets the viewing app open the download's content URI.
                    open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(open);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Android 13 and later require an exported or not-exported flag when a receiver is
        // registered at run time; the completion broadcast is sent by the system download service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }
}
