/*
 * Tests how WebActivity wires its WebView, using Robolectric shadows. It covers the WebViewClient
 * and WebChromeClient it installs, its download and long-press listeners, its popup windows, its
 * runtime-permission flow, and the scroll-driven toolbar, top button and pull-to-refresh. Static
 * helpers build fake requests, errors and file-chooser parameters, open popups through
 * onCreateWindow, and answer the activity's permission request by feeding back a result for
 * request code 303. Each test calls the client callbacks directly, as the WebView would, then
 * checks views, loaded URLs, started intents and queued downloads. Steps depend on order: each
 * permission prompt must be answered before the next callback that starts one.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN;
import static android.webkit.WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syrorex.lib.ui.control.webview.SwingWebChromeClient;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WebViewLibraryTest extends AppTest {

    static SwingJavaScriptModule bridge(WebActivity web) {
        return (SwingJavaScriptModule) shadowOf(web.webView).getJavascriptInterface("SwingJavascriptInterface");
    }

    static WebChromeClient chrome(WebView view) {
        return shadowOf(view).getWebChromeClient();
    }

    /**
     * Mimics a page calling window.open by handing the chrome client a message that wraps a
     * WebViewTransport. Idling the main looper lets posted work finish before the transport is
     * read. The result is whatever WebView the activity put there, or null if it set none.
     */
    static WebView openPopup(WebActivity web, WebView opener) {
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        chrome(opener).onCreateWindow(opener, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        idle();
        return transport.getWebView();
    }

    /**
     * Minimal request stub in which only the URL and the main-frame flag vary, which is what
     * separates a page failure from a subresource failure in the error test.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /**
     * Error stub with a fixed code; only the description matters here, since it is the text shown
     * on the error page.
     */
    static WebResourceError error(String description) {
        return new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return description; }
        };
    }

    /**
     * File-chooser stub that accepts images; the mode picks single or multiple selection, and
     * createIntent supplies a plain image picker.
     */
    static WebChromeClient.FileChooserParams params(int mode) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return mode; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
    }

    /**
     * Returns the most recently enqueued download request, or null when nothing has been queued.
     */
    static DownloadManager.Request lastDownload(Context context) {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        return downloads.getRequestCount() == 0 ? null : downloads.getRequest(downloads.getRequestCount() - 1);
    }

    /**
     * Completes a pending runtime permission prompt, which the activity's request appears as: an
     * activity started for result with request code 303. Every requested permission receives the
     * same result. Granting also marks the permissions granted on the application, so later
     * permission checks agree with the answer.
     */
    static void answerPermissions(WebActivity web, int result) {
        ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(303, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(web.getApplication()).grantPermissions(names);
        }
        shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * Simulates a drag as a down event, the scroll itself and an up event, then delivers the
     * scroll-change notification.
     */
    static void scroll(WebActivity web, int y) throws Exception {
        web.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0));
        web.webView.scrollTo(0, y);
        web.webView.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 100, 0));
        afterScroll(web);
    }

    static void afterScroll(WebActivity web) throws Exception {
        // Invoked directly because scroll-changed listeners are normally notified during a draw
        // pass, and none happens in this test.
        Method scrolled = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        scrolled.setAccessible(true);
        scrolled.invoke(web.webView.getViewTreeObserver());
        // Advances the main looper by one second so delayed work posted by the scroll listeners
        // runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pageStartRebuildsTheToolbarAndProgressHidesTheBarAt100() throws Exception {
        WebActivity web = start();
        // Stores one bookmark for the home page as parallel JSON arrays of link, title and host,
        // committed synchronously so it is in place before the page-start callback.
        web.getSharedPreferences("PREFERENCES_NAME", 0).edit().putString("links", "[\"https://m.example.com/home\"]")
                .putString("title", "[\"Home\"]").putString("webhost", "[\"m.example.com\"]").commit();

        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, "https://m.example.com/home", null);
        // Starting a bookmarked page sets bookmarkExist and rebuilds the toolbar with five
        // entries, the fourth showing the bookmark icon resource.
        assertTrue(web.bookmarkExist);
        assertEquals(5, web.arrayDataListToolbar.size());
        DataMembers_Toolbar bookmark = (DataMembers_Toolbar) web.arrayDataListToolbar.get(3);
        assertTrue(bookmark.imgurl, bookmark.imgurl.endsWith("/" + web.getResource("ic_toolbar_bookmark", web)));

        // Progress below 100 shows the bar with that value; reaching 100 hides it.
        chrome(web.webView).onProgressChanged(web.webView, 40);
        assertEquals(40, web.horizontalProgressBar.getProgress());
        assertEquals(View.VISIBLE, web.horizontalProgressBar.getVisibility());
        chrome(web.webView).onProgressChanged(web.webView, 100);
        assertEquals(View.GONE, web.horizontalProgressBar.getVisibility());
    }

    @Test
    public void aMainFrameErrorShowsTheErrorPageWhoseButtonsReloadGoHomeAndExit() throws Exception {
        WebActivity web = start();
        // A failed subresource, not for the main frame, must leave the page untouched.
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, request("https://m.example.com/ad.js", false), error("ad"));
        assertEquals(View.GONE, web.errorLayout.getVisibility());

        // A main-frame failure shows the error layout with the error description and blanks the
        // WebView with about:blank.
        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, request("https://m.example.com/news", true), error("net::ERR_NAME_NOT_RESOLVED"));
        assertEquals(View.VISIBLE, web.errorLayout.getVisibility());
        assertEquals("net::ERR_NAME_NOT_RESOLVED", web.errorcode.getText().toString());
        assertEquals("about:blank", lastUrl(web.webView));

        ConnectivityManager connectivity = (ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, reload and home both refuse, showing the internet error toast
        // and keeping the error page.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        web.errorReloadButton.performClick();
        web.errorHomeButton.performClick();
        assertEquals(web.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, web.errorLayout.getVisibility());
        assertEquals("about:blank", lastUrl(web.webView));

        // Once online again, reload returns to the URL that failed, not to the blank page.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        web.errorReloadButton.performClick();
        assertEquals(View.GONE, web.errorLayout.getVisibility());
        assertEquals("https://m.example.com/news", lastUrl(web.webView));

        shadowOf(web.webView).getWebViewClient().onReceivedError(web.webView, request("https://m.example.com/news", true), error("again"));
        // Home loads the home page instead of the failed URL and hides the error layout.
        web.errorHomeButton.performClick();
        assertEquals(View.GONE, web.errorLayout.getVisibility());
        assertEquals("https://m.example.com/home", lastUrl(web.webView));

        web.errorExitButton.performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void windowOpenShowsAPopupThatBackGoesBackInOrCloses() throws Exception {
        WebActivity web = start();
        // Turns the bottom toolbar on, so the test can see the popup hide it and closing the popup
        // restore it.
        bridge(web).updateAppForToolbar("Y", "N");
        idle();

        WebView popup = openPopup(web, web.webView);
        assertSame(web.mWebviewPop, popup);
        assertSame(web.mContainer, popup.getParent());
        assertEquals(View.VISIBLE, web.windowContainer.getVisibility());
        assertEquals(View.GONE, web.bottom_toolbar_layout.getVisibility());

        // With history in the popup, back first evaluates a script there; answering false lets the
        // popup go back once and stay open.
        shadowOf(popup).setCanGoBack(true);
        web.onBackPressed();
        shadowOf(popup).getLastEvaluatedJavascriptCallback().onReceiveValue("false");
        assertEquals(1, shadowOf(popup).getGoBackInvocations());
        assertEquals(View.VISIBLE, web.windowContainer.getVisibility());

        // Without history, back closes and destroys the popup and shows the toolbar again.
        shadowOf(popup).setCanGoBack(false);
        web.onBackPressed();
        assertEquals(View.GONE, web.windowContainer.getVisibility());
        assertEquals(View.VISIBLE, web.bottom_toolbar_layout.getVisibility());
        assertTrue(shadowOf(popup).wasDestroyCalled());
    }

    @Test
    public void nestedPopupsCloseOneByOneAndTheCloseButtonClosesAll() throws Exception {
        WebActivity web = start();
        WebView first = openPopup(web, web.webView);
        // Opening from a popup stacks a second one, and only the top popup is attached to the
        // container.
        WebView second = openPopup(web, first);
        assertEquals(2, web.popupStack.size());
        assertSame(web.mContainer, second.getParent());
        assertNull(first.getParent());

        // Closing through the bridge pops one level and reattaches the previous popup.
        bridge(web).doClosePopup();
        idle();
        assertSame(first, web.mWebviewPop);
        assertSame(web.mContainer, first.getParent());
        assertEquals(View.VISIBLE, web.windowContainer.getVisibility());

        // The page's own window close on the last popup hides the whole window container.
        chrome(first).onCloseWindow(first);
        assertEquals(View.GONE, web.windowContainer.getVisibility());

        first = openPopup(web, web.webView);
        second = openPopup(web, first);
        // The close button is taken to be the container's last child. It closes every popup at
        // once, emptying the container and destroying both views.
        View closeButton = web.windowContainer.getChildAt(web.windowContainer.getChildCount() - 1);
        closeButton.performClick();
        assertEquals(View.GONE, web.windowContainer.getVisibility());
        assertEquals(0, web.mContainer.getChildCount());
        assertTrue(shadowOf(first).wasDestroyCalled() && shadowOf(second).wasDestroyCalled());
    }

    @Test
    public void theFileChooserWaitsForTheCameraPermissionAndHandsTheResultToThePage() throws Exception {
        // Points external storage at the parent of the public Pictures directory so the camera
        // output path written below resolves inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        WebActivity web = start();
        ShadowActivity screen = shadowOf(web);
        // The full-screen page starts an activity for result. It is taken off the queue and
        // cancelled here so later reads of the next started activity return the chooser.
        bridge(web).showFullScreen("{\"type\":\"tour\"}");
        idle();
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        List<Uri[]> received = new ArrayList<>();
        ValueCallback<Uri[]> page = received::add;
        Uri one = Uri.parse("content://media/external/images/1"), two = Uri.parse("content://media/external/images/2");
        // Answers a location prompt first so its permission request is consumed before the file
        // chooser's.
        chrome(web.webView).onGeolocationPermissionsShowPrompt("https://m.example.com", (origin, allow, retain) -> { });
        answerPermissions(web, PackageManager.PERMISSION_GRANTED);
        // The chooser first asks for the camera. When that is denied, it starts under request code
        // 2 with no camera intent among its initial intents.
        chrome(web.webView).onShowFileChooser(web.webView, page, params(MODE_OPEN));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, screen.getLastRequestedPermission().requestedPermissions);
        answerPermissions(web, PackageManager.PERMISSION_DENIED);
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        assertEquals(2, chooser.requestCode);
        assertEquals(0, chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class).length);
        // A single URI in the result's data field reaches the page as a one-element array.
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(one));
        assertArrayEquals(new Uri[]{one}, received.get(0));

        // Multiple mode sets EXTRA_ALLOW_MULTIPLE on the wrapped picker, and the items of the
        // returned clip data reach the page in order.
        chrome(web.webView).onShowFileChooser(web.webView, page, params(MODE_OPEN_MULTIPLE));
        answerPermissions(web, PackageManager.PERMISSION_GRANTED);
        chooser = screen.getNextStartedActivityForResult();
        assertTrue(chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent several = new Intent();
        several.setClipData(new ClipData("files", new String[]{"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(two));
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{one, two}, received.get(1));

        // With the camera already granted no prompt appears, and the first initial intent captures
        // a photo to a given output URI.
        chrome(web.webView).onShowFileChooser(web.webView, page, params(MODE_OPEN));
        chooser = screen.getNextStartedActivityForResult();
        Intent camera = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        // Writes bytes where the camera would have saved the photo, then returns a null intent;
        // the page must receive the capture URI.
        Files.write(new File(Environment.getExternalStorageDirectory(), photo.getPath().replace("/external/", "")).toPath(), new byte[]{1, 2, 3});
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, received.get(2));

        chrome(web.webView).onShowFileChooser(web.webView, page, params(MODE_OPEN));
        // Cancelling still answers the page, with null, so four chooser calls produce four
        // entries.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(3));
        assertEquals(4, received.size());

        // a result for request 1 goes to the normal callback, the one that waits for it
        SwingWebChromeClient client = web.getSwingWebViewControl().getCurrentWebChromeClientForResult();
        client.setFilePathCallbackNormal(page);
        web.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(two));
        assertArrayEquals(new Uri[]{two}, received.get(4));
        // The normal callback is cleared once it has been answered.
        assertNull(client.getFilePathCallbackNormal());
    }

    /**
     * Records how the page's permission request was answered; a grant notes how many resources
     * were granted.
     */
    static class PageRequest extends PermissionRequest {
        String answer;
        public Uri getOrigin() { return Uri.parse("https://m.example.com"); }
        public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
        public void grant(String[] resources) { answer = "granted " + resources.length; }
        public void deny() { answer = "denied"; }
    }

    @Test
    public void aPagesCameraAndLocationRequestsFollowTheRuntimeAnswer() throws Exception {
        WebActivity web = start();
        PageRequest camera = new PageRequest(), refused = new PageRequest();
        // A page asking for video and audio capture triggers a runtime request for camera and
        // microphone and stays unanswered until that is settled.
        chrome(web.webView).onPermissionRequest(camera);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
        assertNull(camera.answer);
        answerPermissions(web, PackageManager.PERMISSION_DENIED);
        assertEquals("denied", camera.answer);
        // A denial is not remembered: the next request prompts again, and a grant passes both
        // resources on.
        chrome(web.webView).onPermissionRequest(refused);
        answerPermissions(web, PackageManager.PERMISSION_GRANTED);
        assertEquals("granted 2", refused.answer);

        List<String> answers = new ArrayList<>();
        GeolocationPermissions.Callback prompt = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        // A location prompt asks for fine and coarse location and calls back only after the
        // answer. As the expected list shows, a denial is passed with retain true and a grant with
        // retain false.
        chrome(web.webView).onGeolocationPermissionsShowPrompt("https://maps.example.com", prompt);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, shadowOf(web).getLastRequestedPermission().requestedPermissions);
        assertTrue(answers.isEmpty());
        answerPermissions(web, PackageManager.PERMISSION_DENIED);
        chrome(web.webView).onGeolocationPermissionsShowPrompt("https://m.example.com", prompt);
        answerPermissions(web, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("https://maps.example.com false true", "https://m.example.com true false"), answers);
    }

    @Test
    public void aPageDownloadAndALongPressedImageAreQueuedInDownloadManager() throws Exception {
        WebActivity web = start();
        // The file name is taken from the Content-Disposition header, and the file is saved under
        // the Download directory.
        shadowOf(web.webView).getDownloadListener().onDownloadStart("https://m.example.com/files/42", "UA",
                "attachment; filename=\"report.pdf\"", "application/pdf", 1234);
        DownloadManager.Request download = lastDownload(web);
        assertEquals(Uri.parse("https://m.example.com/files/42"), shadowOf(download).getUri());
        assertEquals("report.pdf", shadowOf(download).getTitle());
        assertTrue(shadowOf(download).getDestination().getPath().endsWith("/Download/report.pdf"));

        View.OnLongClickListener press = shadowOf(web.webView).getOnLongClickListener();
        shadowOf(web.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.example.com/next"));
        // A long press on a link is not consumed; one on an image is, and offers a save option as
        // the first list item.
        assertFalse(press.onLongClick(web.webView));
        shadowOf(web.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://m.example.com/cat.jpg"));
        assertTrue(press.onLongClick(web.webView));
        ListView offer = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(web.getString(R.string.save_photo), offer.getItemAtPosition(0));
        offer.performItemClick(offer, 0, 0);
        download = lastDownload(web);
        assertEquals(Uri.parse("https://m.example.com/cat.jpg"), shadowOf(download).getUri());
        // A saved image gets a generated name: download_, an eight-digit group, an underscore, a
        // six-digit group and .jpg.
        assertTrue(shadowOf(download).getTitle().toString().matches("download_\\d{8}_\\d{6}\\.jpg"));

        // The main view is set to a link so that a consumed long press on the popup can only come
        // from the popup's own listener.
        shadowOf(web.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.example.com/next"));
        WebView popup = openPopup(web, web.webView);
        shadowOf(popup).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "https://m.example.com/dog.jpg"));
        assertTrue(shadowOf(popup).getOnLongClickListener().onLongClick(popup));
    }

    @Test
    public void pullToRefreshReloadsAtTheTopAndScrollingTogglesToolbarAndTopButton() throws Exception {
        // Enables the top button before the activity starts.
        SwingVariable.IS_SHOW_TOPBUTTON = true;
        WebActivity web = start();
        bridge(web).updateAppForToolbar("Y", "Y");
        idle();
        assertEquals(View.VISIBLE, web.bottom_toolbar_layout.getVisibility());

        // Scrolling down to 400 disables pull-to-refresh, hides the bottom toolbar and shows the
        // top button.
        scroll(web, 400);
        assertFalse(web.swipeView.isEnabled());
        assertEquals(View.GONE, web.bottom_toolbar_layout.getVisibility());
        assertEquals(View.VISIBLE, web.fab_layout.getVisibility());

        // Scrolling back up to 300 restores the toolbar and hides the top button.
        scroll(web, 300);
        assertEquals(View.VISIBLE, web.bottom_toolbar_layout.getVisibility());
        assertEquals(View.GONE, web.fab_layout.getVisibility());

        scroll(web, 350);
        // The top button scrolls to 0, and the scroll notification is delivered again so reaching
        // the top hides the button and re-enables pull-to-refresh.
        web.fab_layout.performClick();
        afterScroll(web);
        assertEquals(0, web.webView.getScrollY());
        assertEquals(View.GONE, web.fab_layout.getVisibility());
        assertTrue(web.swipeView.isEnabled());

        // The refresh listener is read from SwipeRefreshLayout's private field to trigger a
        // refresh without a gesture. The refresh must reload the page once and stop the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(web.swipeView)).onRefresh();
        assertEquals(1, shadowOf(web.webView).getReloadInvocations());
        assertFalse(web.swipeView.isRefreshing());
    }
}
