package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.syrorex.stub.ApiServer;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * The host's part of a run: the stand-in API server, and the app started as a phone starts it (Splash from its
 * launcher intent, then the screen Splash starts).
 */
public final class AppRun {
    public static ApiServer server;
    public static File dataDir;

    /** One server per test JVM, serving a copy of stubs/data that a test may change. */
    public static ApiServer server() throws Exception {
        // Only the first call creates the server and its data directory; every later call in the
        // same JVM reuses them and only resets their state.
        if (server == null) {
            dataDir = Files.createTempDirectory("stub-data").toFile();
            server = new ApiServer(dataDir, 0);
        }
        // The data file is copied on every call, so each test starts from the unchanged stub data
        // even if an earlier test changed it.
        Files.copy(Path.of("stubs/data/YOUR_APP_ID.json"), dataDir.toPath().resolve("YOUR_APP_ID.json"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("swing.server", server.url());
        server.devices.clear();
        server.setupRequests.clear();
        // The singleton outlives each test, so the initialized flag and the previous test's
        // activities are cleared before the next launch.
        SwingSingleton.isAppInitialized = false;
        SwingSingleton.getInstance().setWebActivity(null);
        SwingSingleton.getInstance().setLaunchActivity(null);
        return server;
    }

    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts Splash with the intent and idles until it starts the next screen, then starts that one. */
    public static ActivityController<WebActivity> launch(Intent splashIntent) {
        Robolectric.buildActivity(Splash.class, splashIntent).setup();
        // Splash is given up to 15 seconds to start its next screen; at the timeout next is null.
        Intent next = nextStartedActivity(15000);
        return Robolectric.buildActivity(WebActivity.class, next).setup();
    }

    /** Idles the main looper (where Volley answers arrive) until an activity is started, or null at the timeout. */
    public static Intent nextStartedActivity(long timeoutMillis) {
        // Only the 20 ms sleeps are counted, so the time spent idling adds to the real wait.
        for (long waited = 0; waited < timeoutMillis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idle();
            // Reading the next started activity consumes it, so each started intent is returned
            // once.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait the same way a timeout does.
                return null;
            }
        }
        return null;
    }
}
