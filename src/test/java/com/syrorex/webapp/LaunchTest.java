/*
 * Launch-flow tests that build on AppTest's helpers (start, lastUrl, lastJs, waitFor, idle, the
 * recording server and app). Each test edits the setup file the server serves, the swing.server
 * property, or static SwingVariable fields, then drives Splash and WebActivity. They check the URL
 * the web view loads and the device post, offline and failed setup handling with retry, first-run
 * and update dialogs, deep links, the action broadcast and back-button handling. Network work is
 * asynchronous, so results are polled with waitFor or by idling the looper, rather than read right
 * after the call.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Map;

public class LaunchTest extends AppTest {

    @Test
    public void launchLoadsTheHomeUrlOfTheSetupAndPostsTheDevice() throws Exception {
        // Static field, set before start() so this launch reads it.
        SwingVariable.SPLASH_TIMEOUT = 1000;
        WebActivity web = start();

        assertEquals("https://m.example.com/home", lastUrl(web.webView));
        // The device registration is posted in the background, so waitFor polls until the server
        // has recorded exactly one.
        assertTrue(waitFor(() -> server.devices.size() == 1));
        Map<String, String> device = server.devices.get(0);
        assertEquals("YOUR_APP_ID", device.get("appId"));
        // Matches the ANDROID_ID that DeviceApplication writes into Settings.Secure before the app
        // starts.
        assertEquals("a1b2c3d4e5f60718", device.get("uuid"));
        assertEquals("com.syrorex.webapp", device.get("header.package_name"));
        // deviceInfor arrives as one JSON string, so a substring check tests the version without
        // depending on key order.
        assertTrue(device.get("deviceInfor").contains("\"app_version\":\"1.0\""));
    }

    @Test
    public void serverDownOpensTheCachedSetupOrShowsTheInternetErrorAndRetries() throws Exception {
        // A first launch while the server is up lets the app cache the setup for the offline
        // launch that follows.
        start(AppRun.launcherIntent()).pause().stop().destroy();
        String serverUrl = System.getProperty("swing.server");
        // Binding port 0 takes a free port; once the socket closes nothing listens there, so the
        // app's requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("swing.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // With the server unreachable the cached setup still leads to the home URL.
        ActivityController<WebActivity> cached = start(AppRun.launcherIntent());
        assertEquals("https://m.example.com/home", lastUrl(cached.get().webView));
        cached.pause().stop().destroy();

        System.setProperty("swing.server", serverUrl);
        // Moving the served setup file away makes the server answer the setup request with an
        // error.
        Path setup = AppRun.dataDir.toPath().resolve("YOUR_APP_ID.json");
        Path aside = Files.move(setup, setup.resolveSibling("aside"));
        // Clearing the default preferences removes the cached setup, so neither the server nor the
        // cache can supply one.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is how the app sees the device as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class, AppRun.launcherIntent()).setup().get();
        // The toast is shown off the main thread's current step, so it is polled; no activity may
        // start while offline.
        assertTrue(waitFor(() -> app.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(app).getNextStartedActivity());

        View retry = splash.findViewById(R.id.error_retry_btn);
        assertTrue(retry.isShown());
        // Resetting first means the next assertion proves the retry itself raised a new toast.
        ShadowToast.reset();
        retry.performClick();
        assertEquals(app.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // online, but the server answers an error and there is no cache: one request, then the retry waits for the user
        shadowOf(connectivity).setActiveNetworkInfo(online);
        server.setupRequests.clear();
        retry.performClick();
        assertTrue(waitFor(() -> server.setupRequests.size() == 1));
        // About half a second of idling gives any automatic retry the chance to send a second
        // request; the count staying at 1 shows the app waits for the user.
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.setupRequests.size());
        assertTrue(retry.isShown());
        assertNull(shadowOf(app).getNextStartedActivity());

        // With the setup back in place the next retry succeeds; nextStartedActivity polls because
        // the setup request runs in the background.
        Files.move(aside, setup);
        retry.performClick();
        Intent next = AppRun.nextStartedActivity(5000);
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.example.com/home", lastUrl(Robolectric.buildActivity(WebActivity.class, next).setup().get().webView));
    }

    @Test
    public void firstRunLoadsTheFirstRunUrlOnceThenTheHomeUrl() throws Exception {
        JSONObject setup = setup();
        // linkMeta holds JSON as a string value; with webviewSpecificUrlYn set to Y its
        // webviewUrlFirstRun address is loaded on the first launch only.
        setup.getJSONObject("main_home").put("linkMeta", "{\"webviewSpecificUrlYn\":\"Y\",\"webviewUrlFirstRun\":\"https://m.example.com/welcome\"}");
        writeSetup(setup);

        ActivityController<WebActivity> first = start(AppRun.launcherIntent());
        assertEquals("https://m.example.com/welcome", lastUrl(first.get().webView));
        first.pause().stop().destroy();
        // The second launch on the same preferences is no longer a first run.
        ActivityController<WebActivity> second = start(AppRun.launcherIntent());
        assertEquals("https://m.example.com/home", lastUrl(second.get().webView));
        second.pause().stop().destroy();

        // a reinstall whose restored preferences hold an older install date is one more first run, not one each launch
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("app_install_date", "2020/01/01 00:00:00").commit();
        // An install date older than the real one in the restored preferences counts as one more
        // first run, and the launch after it returns to the home URL.
        ActivityController<WebActivity> reinstalled = start(AppRun.launcherIntent());
        assertEquals("https://m.example.com/welcome", lastUrl(reinstalled.get().webView));
        reinstalled.pause().stop().destroy();
        assertEquals("https://m.example.com/home", lastUrl(start().webView));
    }

    @Test
    public void aNewerVersionAsksForTheUpdateWhoseConfirmOpensTheDownload() throws Exception {
        JSONObject setup = setup();
        // Version 1.1 is above the installed 1.0 and update_flag M makes the update mandatory;
        // version_id becomes the download's versionCode.
        setup.getJSONObject("version_info").put("version_value", "1.1").put("version_id", "7").put("update_flag", "M");
        writeSetup(setup);
        ActivityController<WebActivity> mandatory = start(AppRun.launcherIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.required_update), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The download address is the server property followed by the maker download path with
        // versionCode 7, and confirming a mandatory update finishes the screen.
        assertEquals(Uri.parse(System.getProperty("swing.server") + "//maker/version-download-apk?versionCode=7"), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(mandatory.get().isFinishing());
        mandatory.pause().stop().destroy();

        // Flag O makes the update optional: the message shows the new version and confirming opens
        // the download without finishing the screen.
        setup.getJSONObject("version_info").put("update_flag", "O");
        writeSetup(setup);
        ActivityController<WebActivity> optional = start(AppRun.launcherIntent());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.come_out_new_version) + "( 1.1 ) ", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("android.intent.action.VIEW", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(optional.get().isFinishing());
        optional.pause().stop().destroy();

        // Resetting ShadowDialog lets the null check prove that an equal version shows no dialog.
        ShadowDialog.reset();
        setup.getJSONObject("version_info").put("version_value", "1.0");
        writeSetup(setup);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deepLinksReachTheWebViewThroughSplashAndOnNewIntent() throws Exception {
        // An explicit Splash intent carrying data behaves like a tapped link; Splash passes the
        // address on to the web screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example.com/deep"), app, Splash.class);
        ActivityController<WebActivity> controller = start(link);
        WebActivity web = controller.get();
        assertEquals("https://m.example.com/deep", lastUrl(web.webView));

        // newIntent delivers links to the running screen without recreating it.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.example.com/news")));
        assertEquals("https://m.example.com/news", lastUrl(web.webView));
        // The url parameter is percent-decoded before it is loaded.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://open?url=https%3A%2F%2Fm.example.com%2Fevent")));
        assertEquals("https://m.example.com/event", lastUrl(web.webView));
        // function=command turns linkUrl into a quoted handleCommand call run as JavaScript
        // instead of a page load.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://open?function=command&linkUrl=coupon")));
        assertEquals("swingDeviceScript.handleCommand(\"coupon\")", lastJs(web.webView));
        // a link's page address off the app's site is not loaded
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://open?url=https%3A%2F%2Fother.example%2Fpage")));
        assertEquals("https://m.example.com/event", lastUrl(web.webView));

        controller.pause().stop().destroy();
        // A cold start with the app-scheme link opens its url, while an off-site url falls back to
        // the home URL.
        controller = start(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://open?url=https%3A%2F%2Fm.example.com%2Fevent"), app, Splash.class));
        assertEquals("https://m.example.com/event", lastUrl(controller.get().webView));
        controller.pause().stop().destroy();
        assertEquals("https://m.example.com/home", lastUrl(start(new Intent(Intent.ACTION_VIEW, Uri.parse("webapp://open?url=https%3A%2F%2Fother.example%2Fpage"), app, Splash.class)).get().webView));
    }

    @Test
    public void theSetupRequestSendsTheInstalledVersionOfARealApp() throws Exception {
        // The server answers only for app ids with a setup file, so the default setup is copied
        // under the new id first.
        Files.copy(AppRun.dataDir.toPath().resolve("YOUR_APP_ID.json"), AppRun.dataDir.toPath().resolve("APP_1234.json"), StandardCopyOption.REPLACE_EXISTING);
        SwingVariable.APP_ID = "APP_1234";
        Robolectric.buildActivity(Splash.class, AppRun.launcherIntent()).setup();
        assertTrue(waitFor(() -> server.setupRequests.size() == 1));
        // The setup request names the app and the installed version, 1.0.
        assertEquals("APP_1234", server.setupRequests.get(0).get("app"));
        assertEquals("1.0", server.setupRequests.get(0).get("version_value"));
    }

    @Test
    public void restartingTheWebScreenOfARealAppStartsANewOne() {
        WebActivity web = start();
        // The app id is switched after start, so only the restart sees the new value.
        SwingVariable.APP_ID = "APP_1234";
        web.restartActivityWithNewIntent();
        assertTrue(web.isFinishing());
        assertEquals(WebActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMainActivityActionBroadcastRunsItsJavascript() throws Exception {
        ActivityController<WebActivity> controller = start(AppRun.launcherIntent());
        WebActivity web = controller.get();
        // setPackage keeps the broadcast inside the app; the javascript_run action runs the data
        // string in the web view.
        app.sendBroadcast(new Intent("com.syrorex.MAIN_ACTIVITY_ACTION").setPackage(app.getPackageName())
                .putExtra("action", "javascript_run").putExtra("data", "swingWebViewPlugin.refresh()"));
        assertEquals("swingWebViewPlugin.refresh()", lastJs(web.webView));
        controller.pause().stop().destroy();

        // below Android 14: only a sender holding the app's signature permission reaches the receiver
        int sdk = Build.VERSION.SDK_INT;
        // Forcing SDK_INT to 33 through reflection makes the receiver register the way it does
        // below Android 14; start() follows so registration reads the forced value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.TIRAMISU);
        try {
            web = start();
            String permission = null;
            // The receiver's permission is read from the registration whose filter holds the
            // action; a later match overwrites an earlier one.
            for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.intentFilter.hasAction("com.syrorex.MAIN_ACTIVITY_ACTION")) {
                    permission = receiver.broadcastPermission;
                }
            }
            assertEquals(PermissionInfo.PROTECTION_SIGNATURE, app.getPackageManager().getPermissionInfo(permission, 0).getProtection());
            app.sendBroadcast(new Intent("com.syrorex.MAIN_ACTIVITY_ACTION").setPackage(app.getPackageName())
                    .putExtra("action", "javascript_run").putExtra("data", "swingWebViewPlugin.goHome()"));
            assertEquals("swingWebViewPlugin.goHome()", lastJs(web.webView));
        } finally {
            // Restored in finally so a failing assertion cannot leave later tests on the forced
            // level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void backGoesBackOrAsksThePageThenExits() {
        WebActivity web = start();
        // Three history entries make canGoBack true for the first two presses.
        shadowOf(web.webView).pushEntryToHistory("https://m.example.com/a");
        shadowOf(web.webView).pushEntryToHistory("https://m.example.com/b");
        shadowOf(web.webView).pushEntryToHistory("https://m.example.com/c");
        // Back first asks the page through evaluateJavascript; answerPage supplies the page's
        // reply.
        web.onBackPressed();
        // A false reply lets the app go back in the web history itself.
        answerPage(web, "false");
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        web.onBackPressed();
        // A true reply hands the back press to the page's backEvent handler instead.
        answerPage(web, "true");
        assertEquals("swingWebViewPlugin.eventStore['backEvent']();", lastJs(web.webView));

        shadowOf(web.webView).setCanGoBack(false);
        web.onBackPressed();
        // Without history a true reply calls the page's backExitEvent handler, and a false reply
        // finishes the screen.
        answerPage(web, "true");
        assertEquals("swingWebViewPlugin.eventStore['backExitEvent']();", lastJs(web.webView));
        web.onBackPressed();
        answerPage(web, "false");
        assertTrue(web.isFinishing());

        // With askToExit set, back shows the exit_message dialog instead of asking the page.
        web.askToExit = true;
        web.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Completes the last evaluateJavascript call with the given result, as the page's answer
     * would.
     */
    private static void answerPage(WebActivity web, String answer) {
        ValueCallback<String> callback = shadowOf(web.webView).getLastEvaluatedJavascriptCallback();
        callback.onReceiveValue(answer);
    }

    private static JSONObject setup() throws Exception {
        // Reads the setup from stubs/data relative to the working directory, not the copy the
        // server serves, so edits start from that file.
        return new JSONObject(new String(Files.readAllBytes(Path.of("stubs/data/YOUR_APP_ID.json"))));
    }

    private static void writeSetup(JSONObject setup) throws Exception {
        // Overwrites the file the server serves; the next launch's setup request picks up the
        // change.
        Files.write(AppRun.dataDir.toPath().resolve("YOUR_APP_ID.json"), setup.toString().getBytes());
    }
}
