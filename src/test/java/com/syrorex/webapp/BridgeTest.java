/*
 * Drives the JavaScript bridge of the started WebActivity and checks what reaches the page, the
 * system services and the views. Each test takes the object registered on the WebView as
 * 'SwingJavascriptInterface' and calls it either on the test thread or through page on a separate
 * thread. It then idles the main looper and reads the last evaluated script, the started intents
 * or Robolectric shadows of system services. Nested shadows swap in a WebView that rejects calls
 * off the main thread and a PrintManager that records the job name, and tests opt in to them with
 * Config. The device token a test sets is cleared after each test.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpServer;
import com.syrorex.webapp.activity.FullScreenPopupActivity;
import com.syrorex.webapp.activity.NotificationList;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class BridgeTest extends AppTest {
    /**
     * The page used as the first history entry in the navigation test, and the URL goHome is
     * expected to load.
     */
    private static final String HOME = "https://m.example.com/home";
    /**
     * Set by bridge or by a test that starts the activity itself; js, text and the view lookups
     * read from it, so one of those must run first.
     */
    private WebActivity web;

    /**
     * Starts the app from its launcher intent, then returns the object the activity registered on
     * its WebView under the name the page script uses.
     */
    private SwingJavaScriptModule bridge() {
        web = start();
        return (SwingJavaScriptModule) shadowOf(web.webView).getJavascriptInterface("SwingJavascriptInterface");
    }

    /** Calls the bridge as a page does: from a thread of its own, not the main one; what it throws fails the test. */
    private static void page(Runnable call) throws InterruptedException {
        // A one-element array, because the lambda can only write to an effectively final local; it
        // carries the worker's throwable back to the test thread.
        Throwable[] thrown = new Throwable[1];
        Thread thread = new Thread(call);
        thread.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        thread.start();
        // join makes the call synchronous, so the test can read its effects on the next line, and
        // the handler has stored any throwable before the thread ends.
        thread.join();
        if (thrown[0] != null) {
            // Wrapped in an AssertionError so that an exception inside the bridge, such as
            // UiThreadWebView's thread check, fails the test instead of only ending the worker
            // thread.
            throw new AssertionError(thrown[0]);
        }
    }

    private String js() {
        return lastJs(web.webView);
    }

    /**
     * Idles so that an intent posted to the main looper has been started, then takes it off the
     * list. Each call consumes one intent, so the next call returns the following intent or null.
     */
    private Intent started() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Moves the main looper's clock forward, which runs delayed messages such as removal and
     * auto-dismiss timers that a plain idle leaves waiting.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * A depth-first, pre-order walk that collects root and every descendant that is an instance of
     * type. The order matters because tests pick matches by index, such as the second ImageView
     * under the QR view.
     */
    private static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                find(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private TextView text(String text) {
        return text(web.getWindow().getDecorView(), text);
    }

    /**
     * Returns the first TextView under root whose text equals the string exactly, or null; tests
     * use null to check that a view has been removed.
     */
    private static TextView text(View root, String text) {
        for (TextView view : find(root, TextView.class, new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Builds the script expected when a popup reports an action: it calls the page's stored
     * callback for name only if one exists. For example, popup("showBannerPopup", "close") gives
     * the guarded call with the argument {"action":"close"}.
     */
    private static String popup(String name, String action) {
        return "if(swingWebViewPlugin.callbackStore['" + name + "']) swingWebViewPlugin.callbackStore['" + name + "']({\"action\":\"" + action + "\"})";
    }

    @After
    public void clearDeviceToken() {
        // The singleton outlives a single test, so without this a token set in one test would
        // reach the next.
        SwingSingleton.getInstance().setDeviceToken(null);
    }

    /**
     * An unset variable comes back as an empty string, both raw from loadVariable and as the value
     * field of getVariable's JSON. The JSON is escaped once more because the whole string is
     * passed as one quoted argument.
     */
    @Test
    public void storedVariablesAnswerTheStoredValueOrEmpty() {
        SwingJavaScriptModule js = bridge();
        js.loadVariable("nick");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('loadVariable',\"\")", js());
        js.getVariable("nick");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getVariable',\"{\\\"value\\\":\\\"\\\"}\")", js());

        js.setVariable("nick", "Kim");
        js.loadVariable("nick");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('loadVariable',\"Kim\")", js());
        js.getVariable("nick");
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getVariable',\"{\\\"value\\\":\\\"Kim\\\"}\")", js());
    }

    /** A phone's WebView: its methods throw when called off the main thread. */
    @Implements(WebView.class)
    public static class UiThreadWebView extends ShadowWebView {
        /**
         * Compares the caller's looper with the main one; a plain worker thread has no looper, so
         * myLooper returns null and the check throws.
         */
        private static void checkThread() {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread '" + Thread.currentThread().getName() + "'");
            }
        }

        /**
         * Only these three methods are checked; every other WebView call goes to Robolectric's
         * shadow unchanged.
         */
        @Implementation
        protected boolean canGoBack() {
            checkThread();
            return super.canGoBack();
        }

        @Implementation
        protected boolean canGoForward() {
            checkThread();
            return super.canGoForward();
        }

        @Implementation
        protected void reload() {
            checkThread();
            super.reload();
        }
    }

    /**
     * With UiThreadWebView in place, navigateBack, isCanBack, refresh and isCanForward called
     * through page fail the test if the bridge touches the WebView off the main thread.
     */
    @Test
    @Config(shadows = UiThreadWebView.class)
    public void navigationMovesOnePageAndRefreshReloadsTheCurrentPage() throws Exception {
        SwingJavaScriptModule js = bridge();
        ShadowWebView view = shadowOf(web.webView);
        // Three entries leave the current page at the last one, b, so one step back must land on
        // a.
        view.pushEntryToHistory(HOME);
        view.pushEntryToHistory("https://m.example.com/a");
        view.pushEntryToHistory("https://m.example.com/b");
        page(js::navigateBack);
        idle();
        assertEquals("https://m.example.com/a", web.webView.getUrl());

        // From a, the first back reaches HOME and the second has no earlier entry, so the URL must
        // still be HOME.
        js.back();
        js.back();
        idle();
        assertEquals(HOME, web.webView.getUrl());
        page(js::isCanBack);
        // Here result is the string "false" inside single-quoted JSON, unlike isFirstRun's answer,
        // where result is a JSON boolean.
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanBack','{\"result\":\"false\"}')", js());

        js.forward();
        idle();
        assertEquals("https://m.example.com/a", web.webView.getUrl());
        page(js::refresh);
        idle();
        assertEquals("https://m.example.com/a", web.webView.getUrl());
        // Exactly one reload shows that refresh reloaded the page rather than navigating, since
        // the URL alone stays the same either way.
        assertEquals(1, view.getReloadInvocations());
        page(js::isCanForward);
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isCanForward','{\"result\":\"true\"}')", js());

        js.clearWebViewRouteHistory();
        idle();
        assertFalse(web.webView.canGoBack() || web.webView.canGoForward());

        // The WebView first moves off HOME, so the last loaded URL can only be HOME if goHome
        // loaded it.
        web.webView.loadUrl("https://m.example.com/b");
        js.goHome();
        assertEquals(HOME, lastUrl(web.webView));
    }

    @Test
    public void deviceAndAppInformationReachesThePage() throws Exception {
        SwingJavaScriptModule js = bridge();
        SwingSingleton.getInstance().setDeviceToken("push-token-1");
        js.getAppVersion();
        String answer = js();
        assertTrue(answer.startsWith("swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','"));
        // Cuts the JSON out of the call, from two characters past the first ,' up to the closing
        // ') at the end, which substring leaves out by stopping at length - 2.
        JSONObject info = new JSONObject(answer.substring(answer.indexOf(",'") + 2, answer.length() - 2));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.SDK_INT, info.getInt("sdk_version"));
        assertEquals("1.0", info.getString("app_version"));
        assertEquals("com.syrorex.webapp", info.getString("package_name"));
        assertEquals("a1b2c3d4e5f60718", info.getString("uuid"));
        assertEquals("push-token-1", info.getString("device_token"));
        // The same token set on the singleton also answers getDeviceToken, even when that is
        // called from a worker thread.
        page(js::getDeviceToken);
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','{\"result\":\"push-token-1\"}')", js());

        js.getDeviceUiStyle();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','light')", js());

        js.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":true}')", js());
        // After resetApp and a second launch in the same test, the page is told this is no longer
        // the first run.
        resetApp();
        js = bridge();
        js.isFirstRun();
        assertEquals("swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','{\"result\":false}')", js());
    }

    @Implements(PrintManager.class)
    public static class PrintShadow {
        /**
         * Static, so the test reads it after printPage; the shadow returns null in place of a
         * print job.
         */
        static String job;

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = jobName;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintShadow.class)
    public void clipboardContactGalleryAndPrint() throws Exception {
        SwingJavaScriptModule js = bridge();
        js.copyToClipboard("coupon-2024");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("coupon-2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // The last two inserts the resolver recorded are taken as the name row and the phone row.
        // Both must carry the same raw contact id.
        js.saveContact("Gildong", "Hong", "010-1234-5678");
        assertEquals("swing2appPluginJs.callback('saveContact',true, null)", js());
        List<ShadowContentResolver.InsertStatement> inserts = resolver.getInsertStatements();
        ContentValues name = inserts.get(inserts.size() - 2).getContentValues();
        ContentValues phone = inserts.get(inserts.size() - 1).getContentValues();
        assertEquals("Gildong", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
        assertEquals("Hong", name.getAsString(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
        assertEquals("010-1234-5678", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
        assertEquals(name.getAsLong(ContactsContract.Data.RAW_CONTACT_ID), phone.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));

        // a contacts provider that refuses the write, as a phone does without WRITE_CONTACTS
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FileProvider() {
            @Override
            public Uri insert(Uri uri, ContentValues values) {
                throw new SecurityException("Permission Denial: writing contacts");
            }
        });
        // The provider registered above now handles the contacts authority, so this save fails.
        // The exception's message is passed to the page as the callback's third argument, with
        // false as the second.
        js.saveContact("Gildong", "Hong", "010-1234-5678");
        assertEquals("swing2appPluginJs.callback('saveContact',false, 'Permission Denial: writing contacts')", js());

        // Robolectric's media provider gives the first image id 1; its own file stream can't close on Java 17
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Bytes the bridge writes to that image URI land in image, so the test can inspect them
        // after the save.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), image);
        js.saveBase64ImageToGallery("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        // The row must carry the generated display name, the Pictures/MyApp relative path and
        // IS_PENDING back at 0 once writing is done.
        try (Cursor gallery = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertTrue(gallery.moveToFirst());
            assertTrue(gallery.getString(gallery.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)).startsWith("webview_capture_"));
            assertEquals("Pictures/MyApp", gallery.getString(gallery.getColumnIndex(MediaStore.Images.Media.RELATIVE_PATH)));
            assertEquals(0, gallery.getInt(gallery.getColumnIndex(MediaStore.Images.Media.IS_PENDING)));
        }
        // Bytes 1 to 3 of the written stream must read PNG, so the saved image is in PNG format.
        assertEquals("PNG", new String(image.toByteArray(), 1, 3));

        // Cleared first because the field is static and could still hold a name from an earlier
        // test; idle lets a print request posted to the main looper run.
        PrintShadow.job = null;
        js.printPage();
        idle();
        assertEquals("Document Print", PrintShadow.job);
    }

    @Test
    public void statusBarKeyboardVibrationAndToasts() throws Exception {
        SwingJavaScriptModule js = bridge();
        js.hideStatusBar();
        idle();
        assertFalse(web.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));
        js.showStatusBar();
        idle();
        assertTrue(web.getWindow().getDecorView().getRootWindowInsets().isVisible(WindowInsets.Type.statusBars()));

        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The WebView gets focus and a visible keyboard first, so hideKeyboard has something to
        // hide.
        shadowOf(web).setCurrentFocus(web.webView);
        keyboard.showSoftInput(web.webView, 0);
        js.hideKeyboard();
        idle();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        js.isKeyboardVisible();
        assertEquals("swingWebViewPlugin.callbackStore['isKeyboardVisible'](false)", js());
        View content = web.findViewById(android.R.id.content);
        // Sets the content view 200 and then 201 pixels shorter than the root view. The page is
        // expected to hear true only when the gap exceeds 200, so 200 gives false and 201 gives
        // true.
        for (int shorter : new int[]{200, 201}) {
            content.getLayoutParams().height = content.getRootView().getHeight() - shorter;
            content.requestLayout();
            idle();
            page(js::isKeyboardVisible);
            assertEquals("swingWebViewPlugin.callbackStore['isKeyboardVisible'](" + (shorter > 200) + ")", js());
        }

        Vibrator vibrator = ((VibratorManager) app.getSystemService(Context.VIBRATOR_MANAGER_SERVICE)).getDefaultVibrator();
        // A duration vibrates once for that many milliseconds; a pattern is passed on as
        // alternating wait and vibrate times, starting with a 0 ms wait.
        js.vibrate("{\"duration\":300}");
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        js.vibrate("{\"pattern\":[0,100,50,200]}");
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(vibrator).getPattern());

        // Position top gives TOP with horizontal centring, center gives CENTER, and no position
        // gives the bottom; the second toast nests its options inside message.
        js.showToast("{\"message\":\"Saved\",\"position\":\"top\"}");
        js.showToast("{\"message\":{\"message\":\"Sent\",\"position\":\"center\",\"duration\":5000}}");
        js.showToast("{\"message\":\"Done\"}");
        idle();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) text("Saved").getLayoutParams()).gravity);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) text("Sent").getLayoutParams()).gravity);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) text("Done").getLayoutParams()).gravity);
        // After 3 s the toasts without a duration are gone, but Sent, with 5000 ms, is still
        // shown. Another 3 s, 6 s in all, passes its time and removes it.
        idleFor(3000);
        assertNull(text("Saved"));
        assertNotNull(text("Sent"));
        idleFor(3000);
        assertNull(text("Sent"));
    }

    @Test
    public void browserExternalAppsAndTheStorePage() throws Exception {
        SwingJavaScriptModule js = bridge();
        js.openBrowser("https://m.example.com/terms");
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://m.example.com/terms", tab.getDataString());
        // The link is aimed at the Chrome package rather than left to the system to choose.
        assertEquals("com.android.chrome", tab.getPackage());

        js.doExternalOpen("tel:0212345678");
        assertEquals("tel:0212345678", started().getDataString());

        String store = "market://details?id=com.syrorex.webapp";
        js.doOpenReview();
        // doOpenReview's intent is not there after one idle, so the test waits for it. Both review
        // and store open the market page of the app's own package.
        assertTrue(waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(store, started().getDataString());
        js.doOpenPlayStore();
        assertEquals(store, started().getDataString());
    }

    @Test
    public void qrCodeBannerAndFullScreenOverlaysReportToThePage() throws Exception {
        SwingJavaScriptModule js = bridge();
        View content = web.findViewById(android.R.id.content);
        // Empty data shows nothing, so currentQRView stays null.
        js.showQRCode("{\"data\":\"\"}");
        idle();
        assertNull(js.currentQRView);
        js.showQRCode("{\"data\":\"https://m.example.com/coupon\",\"size\":200,\"title\":\"Coupon\",\"closeButtonText\":\"Close\"}");
        idle();
        // The QR view is added straight into the activity's content frame.
        assertSame(content, js.currentQRView.getParent());
        assertNotNull(text("Coupon"));
        // The second ImageView in pre-order holds the code bitmap, drawn at the requested 200
        // pixels wide.
        Bitmap qr = ((BitmapDrawable) find(js.currentQRView, ImageView.class, new ArrayList<>()).get(1).getDrawable()).getBitmap();
        assertEquals(200, qr.getWidth());
        text(js.currentQRView, "Close").performClick();
        // The click does not remove the view at once; 500 ms on the clock lets the delayed removal
        // run and clear the field.
        idleFor(500);
        assertNull(js.currentQRView);

        js.showBannerPopup("{\"images\":[\"https://m.example.com/banner.png\"],\"position\":\"top\"}");
        idle();
        View banner = js.currentBannerView;
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        // The first ImageButton in the banner is its close button. The page hears close at once,
        // while the view leaves its parent only after 500 ms.
        find(banner, ImageButton.class, new ArrayList<>()).get(0).performClick();
        assertEquals(popup("showBannerPopup", "close"), js());
        idleFor(500);
        assertNull(banner.getParent());
        js.showBannerPopup("{\"imageUrl\":\"https://m.example.com/banner.png\",\"autoDismiss\":3000}");
        // With autoDismiss at 3000 ms, 3500 ms on the clock passes it, so the page is told
        // autoDismiss and the field is cleared.
        idleFor(3500);
        assertEquals(popup("showBannerPopup", "autoDismiss"), js());
        assertNull(js.currentBannerView);

        // A promotion is drawn in place and has three ways out, each reported as its own action:
        // the action button, the first ImageButton as close, and a click on the modal view itself
        // as dismiss.
        String promotion = "{\"type\":\"promotion\",\"pages\":[{\"title\":\"Sale\",\"description\":\"Half price\"}],\"actionButtonText\":\"Shop\"}";
        js.showFullScreen(promotion);
        idle();
        assertNotNull(text("Half price"));
        text("Shop").performClick();
        assertEquals(popup("showFullScreen", "action"), js());
        js.showFullScreen(promotion);
        idle();
        find(js.currentModalView, ImageButton.class, new ArrayList<>()).get(0).performClick();
        assertEquals(popup("showFullScreen", "close"), js());
        js.showFullScreen(promotion);
        idle();
        js.currentModalView.performClick();
        assertEquals(popup("showFullScreen", "dismiss"), js());
        idleFor(500);
        assertNull(text("Sale"));

        // A tour is started as FullScreenPopupActivity for result with request code 9020, not
        // drawn in place. The test builds that activity, clicks confirm or close, hands its result
        // back to WebActivity and expects action or close to reach the page.
        for (String action : new String[]{"action", "close"}) {
            page(() -> js.showFullScreen("{\"type\":\"tour\",\"pages\":[]}"));
            idle();
            ShadowActivity.IntentForResult tour = shadowOf(web).getNextStartedActivityForResult();
            assertEquals(9020, tour.requestCode);
            assertEquals(FullScreenPopupActivity.class.getName(), tour.intent.getComponent().getClassName());
            FullScreenPopupActivity screen = Robolectric.buildActivity(FullScreenPopupActivity.class, tour.intent).setup().get();
            text(screen.getWindow().getDecorView(), app.getString("action".equals(action) ? R.string.confirm : R.string.close)).performClick();
            // Feeds the popup's result code and intent to the web activity as if the system had
            // returned them.
            shadowOf(web).receiveResult(tour.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            assertEquals(popup("showFullScreen", action), js());
        }
    }

    /**
     * Reads the bitmap's pixels as ARGB ints and decodes them with ZXing's QR reader, so a test
     * can check that the shown code carries the page data and not only that an image exists.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void qrCodeDecodesToThePageData() throws Exception {
        SwingJavaScriptModule js = bridge();
        // Both a URL and a text with spaces and digits must come back unchanged.
        for (String data : new String[]{"https://m.example.com/coupon?id=42", "MEMBER 0012-3456"}) {
            page(() -> js.showQRCode("{\"data\":\"" + data + "\",\"size\":240}"));
            idle();
            ImageView code = find(js.currentQRView, ImageView.class, new ArrayList<>()).get(1);
            assertEquals(data, decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
        }
    }

    /**
     * Reads the codewords straight from a module grid with ZXing's BitMatrixParser. That class and
     * its readCodewords are not public, so reflection opens them. This compares the placed bits
     * themselves rather than only the decoded text.
     */
    private static byte[] codewords(BitMatrix modules) throws Exception {
        Constructor<?> parser = Class.forName("com.google.zxing.qrcode.decoder.BitMatrixParser").getDeclaredConstructor(BitMatrix.class);
        parser.setAccessible(true);
        Method read = parser.getDeclaringClass().getDeclaredMethod("readCodewords");
        read.setAccessible(true);
        return (byte[]) read.invoke(parser.newInstance(modules));
    }

    @Test
    public void theBuiltInQrGeneratorPlacesTheDataWhereAReaderFindsIt() throws Exception {
        SwingJavaScriptModule js = bridge();
        // The test reads the bitmap one pixel per module over a 21 by 21 grid. A pixel whose RGB
        // is 0, with alpha masked off, counts as a set module.
        Bitmap bitmap = js.generateQRCodeBuiltIn("coupon 42", 21);
        BitMatrix modules = new BitMatrix(21);
        for (int y = 0; y < 21; y++) {
            for (int x = 0; x < 21; x++) {
                if ((bitmap.getPixel(x, y) & 0xFFFFFF) == 0) {
                    modules.set(x, y);
                }
            }
        }
        // ZXing's own encoding of the same text with no margin, so its grid lines up module for
        // module with the one built in.
        BitMatrix reference = new QRCodeWriter().encode("coupon 42", BarcodeFormat.QR_CODE, 21, 21, Map.of(EncodeHintType.MARGIN, 0));
        // version 1-L: 19 data codewords, then the error correction ones
        assertArrayEquals(Arrays.copyOf(codewords(reference), 19), Arrays.copyOf(codewords(modules), 19));
    }

    @Test
    public void bannerShowsTheImageThatItsUrlServes() throws Exception {
        SwingJavaScriptModule js = bridge();
        // Glide crops the image to the banner (CENTER_CROP): an image of the banner's size keeps its own size
        int width = web.findViewById(android.R.id.content).getWidth();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/banner.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/banner.png";
            // Called from a worker thread as a page would call it; the banner is 100 high, so the
            // served image of content width by 100 should keep its size.
            page(() -> js.showBannerPopup("{\"imageUrl\":\"" + url + "\",\"height\":100,\"position\":\"top\"}"));
            idle();
            ImageView banner = find(js.currentBannerView, ImageView.class, new ArrayList<>()).get(0);
            // waitFor keeps idling the main looper, for up to about 10 s, until the loaded
            // drawable is set.
            assertTrue(waitFor(() -> banner.getDrawable() != null));
            assertEquals(width, banner.getDrawable().getIntrinsicWidth());
            assertEquals(100, banner.getDrawable().getIntrinsicHeight());
        } finally {
            // Stopped in finally so the port is released even when an assertion fails.
            images.stop(0);
        }
    }

    @Test
    public void sideMenuOpensAndClosesAndTheNotificationListEmpties() throws Exception {
        // Launched with push_data, so the notification list starts with one entry.
        web = start(AppRun.launcherIntent().putExtra("push_data", "{\"title\":\"Sale\",\"body\":\"today\"}")).get();
        SwingJavaScriptModule js = (SwingJavaScriptModule) shadowOf(web.webView).getJavascriptInterface("SwingJavascriptInterface");
        // showMenu toggles: the first call shows the side menu and the second hides it again with
        // GONE.
        page(js::showMenu);
        idle();
        assertEquals(View.VISIBLE, web.menu_layout.getVisibility());
        page(js::showMenu);
        idle();
        assertEquals(View.GONE, web.menu_layout.getVisibility());

        // A new NotificationList is built for each check, so each count comes from a newly set-up
        // screen.
        assertEquals(1, Robolectric.buildActivity(NotificationList.class).setup().get().listLayout.getChildCount());
        page(js::clearNotificationList);
        assertEquals(0, Robolectric.buildActivity(NotificationList.class).setup().get().listLayout.getChildCount());
    }

    @Test
    public void imageAndPdfViewersFallBackToTheSystemViewer() {
        SwingJavaScriptModule js = bridge();
        js.showImageViewer("{\"images\":[\"https://m.example.com/1.jpg\",\"https://m.example.com/2.jpg\"]}");
        Intent image = started();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("https://m.example.com/1.jpg", image.getDataString());
        assertEquals("image/*", image.getType());

        js.showPDFViewer("{\"url\":\"https://m.example.com/menu.pdf\"}");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://m.example.com/menu.pdf", pdf.getDataString());
        assertEquals("application/pdf", pdf.getType());
    }

    private static Location fix(double latitude) {
        // A GPS location at the given latitude and longitude 127.0, stamped with the current wall
        // time and elapsed realtime.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(127.0);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationAnswersWithAFixOrPermissionDenied() throws Exception {
        SwingJavaScriptModule js = bridge();
        // Before any location permission is granted, both the one-shot request and the watch
        // answer with success false.
        js.getCurrentPosition("{}");
        assertEquals("swingWebViewPlugin.callbackStore['getCurrentPosition']({\"success\":false,\"error\":\"Location permission not granted\",\"code\":\"PERMISSION_DENIED\"})", js());
        js.watchPosition("{\"watchId\":\"w1\"}");
        assertTrue(js().startsWith("swingWebViewPlugin.callbackStore['watchPosition_w1']({\"success\":false"));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // With no last known location, the request waits and the next simulated location answers
        // it. Once a last known location exists, the next request answers from it at once.
        js.getCurrentPosition("{}");
        idle();
        location.simulateLocation(fix(37.5));
        assertTrue(js().startsWith("swingWebViewPlugin.callbackStore['getCurrentPosition']({\"success\":true,\"coords\":{\"latitude\":37.5,\"longitude\":127"));
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.1));
        js.getCurrentPosition("{}");
        assertTrue(js().contains("\"latitude\":35.1"));

        // Registering the same watch id twice must not fail, and one update then reaches
        // watchPosition_w1 with the id in the answer.
        page(() -> js.watchPosition("{\"watchId\":\"w1\"}"));
        page(() -> js.watchPosition("{\"watchId\":\"w1\"}"));
        idle();
        location.simulateLocation(fix(36.3));
        assertTrue(js().startsWith("swingWebViewPlugin.callbackStore['watchPosition_w1']({\"success\":true,\"watchId\":\"w1\",\"coords\":{\"latitude\":36.3"));
        // After clearWatch and 2 s on the clock, a new location at 33.4 is not sent, so the last
        // script still holds 36.3.
        js.clearWatch("w1");
        idleFor(2000);
        location.simulateLocation(fix(33.4));
        assertTrue(js().contains("\"latitude\":36.3"));
    }

    @Test
    public void localPushIsPostedNowOrByItsAlarmAndCancelled() throws Exception {
        SwingJavaScriptModule js = bridge();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        page(() -> js.scheduleLocalPush("{\"id\":\"now\",\"title\":\"Hello\",\"body\":\"Right away\"}"));
        assertEquals("if(swingWebViewPlugin.callbackStore['scheduleLocalPush']) swingWebViewPlugin.callbackStore['scheduleLocalPush']({\"success\":true,\"id\":\"now\"})", js());
        // Without a time, the notification is posted at once under the hash code of its id, and no
        // alarm is set.
        assertEquals("Hello", notifications.getNotification("now".hashCode()).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // The time is written as UTC with milliseconds, 30 s ahead, and the alarm must trigger at
        // that exact millisecond.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long at = System.currentTimeMillis() + 30000;
        page(() -> js.scheduleLocalPush("{\"id\":\"at\",\"title\":\"At\",\"scheduledTime\":\"" + utc.format(new Date(at)) + "\"}"));
        assertEquals(at, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        // Cancelling removes the pending alarm and no notification appears under that id; this
        // answer's success key is unquoted, unlike the scheduling answer.
        page(() -> js.cancelLocalPush("at"));
        assertEquals("if(swingWebViewPlugin.callbackStore['cancelLocalPush']) swingWebViewPlugin.callbackStore['cancelLocalPush']({success:true})", js());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        idle();
        assertNull(notifications.getNotification("at".hashCode()));

        // delaySeconds 60 sets an alarm about 60000 ms ahead, checked within 1000 ms. The
        // notification appears only once the alarm is fired.
        page(() -> js.scheduleLocalPush("{\"id\":\"later\",\"title\":\"Later\",\"delaySeconds\":60}"));
        ShadowAlarmManager.ScheduledAlarm later = alarms.peekNextScheduledAlarm();
        assertEquals(System.currentTimeMillis() + 60000, later.getTriggerAtMs(), 1000);
        idle();
        assertNull(notifications.getNotification("later".hashCode()));
        alarms.fireAlarm(later);
        idle();
        assertEquals("Later", notifications.getNotification("later".hashCode()).extras.getString(Notification.EXTRA_TITLE));

        // After now is cancelled only later is posted, so one notification remains until
        // cancelAllLocalPush clears them all.
        page(() -> js.cancelLocalPush("now"));
        idle();
        assertNull(notifications.getNotification("now".hashCode()));
        assertEquals(1, notifications.size());
        page(js::cancelAllLocalPush);
        idle();
        assertEquals(0, notifications.size());
    }

    @Test
    public void permissionsAnswerGrantedOrDenied() {
        SwingJavaScriptModule js = bridge();
        // Without the permission, the check reports denied and the request goes to the activity
        // with code 9004. The answer to that request comes through onRequestPermissionsResult and
        // is sent as a javascript: URL, unlike the direct answers.
        js.checkPermission(Manifest.permission.CAMERA);
        assertEquals("swingWebViewPlugin.callbackStore['checkPermission']('denied')", js());
        js.requestPermission(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest request = shadowOf(web).getLastRequestedPermission();
        assertEquals(9004, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        web.onRequestPermissionsResult(9004, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:swingWebViewPlugin.callbackStore['requestPermission']('denied')", js());
        web.onRequestPermissionsResult(9004, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:swingWebViewPlugin.callbackStore['requestPermission']('granted')", js());

        // Once the permission is granted, requestPermission answers granted at once, with no
        // javascript: prefix and no trip through the activity.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        js.requestPermission(Manifest.permission.CAMERA);
        assertEquals("swingWebViewPlugin.callbackStore['requestPermission']('granted')", js());
        js.checkPermission(Manifest.permission.CAMERA);
        assertEquals("swingWebViewPlugin.callbackStore['checkPermission']('granted')", js());
    }

    @Test
    public void scanCodeAnswersWithoutAScannerAndPassesAScanResult() {
        SwingJavaScriptModule js = bridge();
        // With no scanner, scanCode answers at once with an error. A result for request code 9010
        // still reaches the page with its data, format and cancelled set to false.
        js.scanCode("{\"type\":\"qr\"}");
        assertEquals("swingWebViewPlugin.callbackStore['scanCode']({\"success\":false,\"error\":\"Scanner feature not available. Please enable scanner plugin.\"})", js());

        Intent result = new Intent().putExtra("success", true).putExtra("data", "8801234567890").putExtra("format", "EAN_13");
        web.onActivityResult(9010, Activity.RESULT_OK, result);
        assertEquals("swingWebViewPlugin.callbackStore['scanCode']({\"success\":true,\"data\":\"8801234567890\",\"format\":\"EAN_13\",\"cancelled\":false})", js());
    }

    @Test
    public void premiumAdPreviewAndPurchaseCallsStopAtTheirChecks() {
        SwingJavaScriptModule js = bridge();
        // The last script before the calls; if it is unchanged afterwards, none of the calls
        // answered the page.
        String before = js();
        js.speakOutViaTTS("hello");
        js.isBiometricAuth();
        js.showBanner();
        js.showInitAd();
        js.showRewardAd("reward");
        js.doAppLoad("OTHER_APP");
        js.buy("coins_100");
        js.subscribe("monthly");
        idle();
        // With the build settings restored by AppTest, none of these calls creates a speech
        // engine, changes APP_ID or preview mode, or starts an activity.
        assertNull(js.tts);
        assertEquals(before, js());
        assertEquals("YOUR_APP_ID", SwingVariable.APP_ID);
        assertFalse(SwingVariable.IS_PREVIEW_MODE);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
