/*
 * Relays a web view's chrome events to the host activity, and runs the page's file chooser and
 * permission prompts. Progress and titles go to the WebViewChromeEventInterface the caller
 * supplies, and window opens and closes go to the activity cast to SwingWebViewChangeInterface. A
 * file chooser keeps the page's callback and marks this client in SwingWebViewControl as the one
 * awaiting the chooser result. It then starts at once, or first asks for the camera under code 303
 * and leaves its continuation in the static permissionCallBackInterface. Permission and
 * geolocation prompts park the page's request in the static currentPermissionRequest, so a newer
 * prompt from any client replaces the parked one.
 */
package com.syrorex.lib.ui.control.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.syrorex.lib.ui.control.webview.handler.WebViewChromeEventInterface;
import com.syrorex.webapp.activity.WebActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Chrome events of the app's web views: progress and title, new and closed windows, the file chooser
 * (request code 2) and the page's permission and geolocation requests (runtime permission code 303;
 * WebActivity.onRequestPermissionsResult answers them).
 */
public class SwingWebChromeClient extends WebChromeClient {

    // the page's request that waits for the runtime permission: a PermissionRequest, or a HashMap
    // (type "location", origin, callback) for a geolocation prompt
    public static Object currentPermissionRequest;

    // continues a file chooser that waited for the camera permission
    public static PermissionCallBackInterface permissionCallBackInterface;

    /**
     * Implemented inline by onShowFileChooser; its arguments have the shape of a runtime
     * permission result.
     */
    public interface PermissionCallBackInterface {
        void doResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * For onCreateWindow and onCloseWindow this must implement SwingWebViewChangeInterface, and it
     * must be a WebActivity whenever the camera is offered; otherwise the casts throw
     * ClassCastException.
     */
    private final Activity activity;
    private final SwingWebViewControl swingWebViewControl;
    private final WebViewChromeEventInterface eventInterface;
    private ValueCallback<Uri[]> filePathCallbackNormal;
    /**
     * The page's chooser callback that is still waiting for its answer (an array of URIs, or null
     * for cancel).
     */
    private ValueCallback<Uri[]> filePathCallbackLollipop;

    public SwingWebChromeClient(Activity activity, SwingWebViewControl swingWebViewControl, WebViewChromeEventInterface eventInterface) {
        this.activity = activity;
        this.swingWebViewControl = swingWebViewControl;
        this.eventInterface = eventInterface;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        eventInterface.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        eventInterface.onReceivedTitle(view, title);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        ((SwingWebViewChangeInterface) activity).createPopupWindow(view, isDialog, resultMsg);
        // True tells WebView that the host builds the new window, which is then handed back
        // through resultMsg.
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        ((SwingWebViewChangeInterface) activity).closeSubWebView(window);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, final FileChooserParams fileChooserParams) {
        // A chooser still open from before is cancelled with null before its callback is replaced,
        // so it isn't left waiting for an answer forever.
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
        }
        filePathCallbackLollipop = filePathCallback;
        // Makes the activity's handler for request code 2 answer this client, which may be a
        // popup's, instead of the main view's client.
        swingWebViewControl.setCurrentWebChromeClientForResult(this);

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startFileChooser(fileChooserParams, true);
        } else {
            // No page request waits now, so the 303 answer that follows belongs to the chooser
            // continuation set below.
            currentPermissionRequest = null;
            permissionCallBackInterface = new PermissionCallBackInterface() {
                @Override
                public void doResult(int requestCode, String[] permissions, int[] grantResults) {
                    // A denial, or an empty result (length 0 when the dialog is dismissed), still
                    // opens the chooser, just without the capture entries.
                    startFileChooser(fileChooserParams, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                }
            };
            // Uses the same code 303 as the page's permission prompts; the two cases are told
            // apart by the two static fields.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 303);
        }
        // True: the chooser is handled here, and filePathCallback gets its answer later.
        return true;
    }

    /**
     * Builds a chooser from the page's own content intent, plus photo and video capture entries
     * when withCamera is true. The result returns to the activity under request code 2.
     */
    public final void startFileChooser(FileChooserParams fileChooserParams, boolean withCamera) {
        Intent contentIntent = fileChooserParams.createIntent();
        // Multiple selection is allowed only when the page asked for MODE_OPEN_MULTIPLE.
        contentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE);

        ArrayList<Intent> captureIntents = new ArrayList<>();
        if (withCamera) {
            try {
                // With EXTRA_OUTPUT the capture app writes into this URI rather than into the
                // result, so the URI is kept in SwingWebViewControl to be found later.
                Uri photoUri = getCaptureUri(((WebActivity) activity).createImageFile());
                swingWebViewControl.setCameraImageUri(photoUri);
                captureIntents.add(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));

                // Each call makes a new empty file in the public Movies directory, named like
                // video_<random>.mp4.
                File videoFile = File.createTempFile("video_", ".mp4", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
                Uri videoUri = getCaptureUri(videoFile);
                swingWebViewControl.setVideoCaptureImageUri(videoUri);
                captureIntents.add(new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, videoUri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            } catch (IOException e) {
                // The intents added before the failure remain; if the photo file works and the
                // video file fails, only the photo entry is offered.
                e.printStackTrace();
            }
        }

        Intent chooserIntent = Intent.createChooser(contentIntent, null);
        // The capture entries are shown beside the content picker; the array is empty when the
        // camera is not offered.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, captureIntents.toArray(new Intent[0]));
        activity.startActivityForResult(chooserIntent, 2);
    }

    public final Uri getCaptureUri(File file) {
        // The authority is the package name plus ".fileprovider"; getUriForFile throws
        // IllegalArgumentException unless a provider with that authority covers the file's
        // directory.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Only video and audio capture map to runtime permissions. Other resources are dropped, so
        // a request for only other resources asks for an empty permission array.
        ArrayList<String> permissions = new ArrayList<>();
        for (String resource : request.getResources()) {
            if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.CAMERA);
            } else if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
        }
        // Parked before the request so the 303 result handler can grant or deny it; any earlier
        // parked request is overwritten.
        currentPermissionRequest = request;
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 303);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // A map is used because a geolocation prompt has no PermissionRequest object; the result
        // handler can tell it apart by its "type" key.
        HashMap<String, Object> locationRequest = new HashMap<>();
        locationRequest.put("type", "location");
        locationRequest.put("origin", origin);
        locationRequest.put("callback", callback);
        currentPermissionRequest = locationRequest;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 303);
    }

    public ValueCallback<Uri[]> getFilePathCallbackNormal() {
        return filePathCallbackNormal;
    }

    public void setFilePathCallbackNormal(ValueCallback<Uri[]> filePathCallbackNormal) {
        this.filePathCallbackNormal = filePathCallbackNormal;
    }

    public ValueCallback<Uri[]> getFilePathCallbackLollipop() {
        return filePathCallbackLollipop;
    }

    public void setFilePathCallbackLollipop(ValueCallback<Uri[]> filePathCallbackLollipop) {
        this.filePathCallbackLollipop = filePathCallbackLollipop;
    }
}
