/*
 * Gives every test the same starting point before it runs. It restores each public non-final
 * static of SwingVariable to the value it held when first seen, clears the web chrome client's
 * pending permission state, resets user data and takes the shared API server with a fresh copy of
 * its data. Subclasses then start the app through AppRun. They drive the main looper with idle and
 * waitFor and read what the WebView evaluated or loaded last.
 */
package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.syrorex.lib.ui.control.webview.SwingWebChromeClient;
import com.syrorex.stub.ApiServer;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Base of the tests: each starts with the build's settings, the stand-in API server's data and a new device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Holds the value each settable SwingVariable field had the first time a test in this JVM ran.
     * An entry is filled once and never overwritten, so a change one test makes to a field is
     * undone before the next test starts.
     */
    private static final Map<Field, Object> BUILD_SETTINGS = new HashMap<>();

    public ApiServer server;
    public Application app;

    @Before
    public void resetApp() throws Exception {
        for (Field field : SwingVariable.class.getFields()) {
            if (!Modifier.isFinal(field.getModifiers())) {
                if (!BUILD_SETTINGS.containsKey(field)) {
                    BUILD_SETTINGS.put(field, field.get(null));
                }
                field.set(null, BUILD_SETTINGS.get(field));
            }
        }
        // Set after the restore loop, so it is zero whatever value the build gave it.
        SwingVariable.SPLASH_TIMEOUT = 0;
        SwingWebChromeClient.currentPermissionRequest = null;
        SwingWebChromeClient.permissionCallBackInterface = null;
        app = RuntimeEnvironment.getApplication();
        // Runs before AppRun.server(), which in turn clears the server's devices and setup
        // requests and the singleton's activities.
        SwingVariable.resetDataByUserData(app);
        server = AppRun.server();
    }

    public ActivityController<WebActivity> start(Intent splashIntent) {
        return AppRun.launch(splashIntent);
    }

    public WebActivity start() {
        return AppRun.launch(AppRun.launcherIntent()).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (Volley's answers arrive there); false at the timeout. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each, so the wait gives up after about 10 seconds of wall
        // time.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    public static String lastJs(android.webkit.WebView webView) {
        idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    public static String lastUrl(android.webkit.WebView webView) {
        idle();
        return shadowOf(webView).getLastLoadedUrl();
    }
}
