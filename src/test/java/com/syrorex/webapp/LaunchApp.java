/*
 * Prints a snapshot of the launched web screen and asserts nothing. It reports the server address,
 * launches the web screen from the launcher intent, and reads Robolectric shadows for the loaded
 * page, toolbar items, side-menu entries, the latest dialog and toast, then stops the server.
 */
package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start command (README): the stand-in API server on a free port, the app pointed at it, started from its
 * launcher intent in Robolectric; prints what the screen then shows. Not a test: run with -Dtest=LaunchApp.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in API server: -Dswing.server=" + AppRun.server().url());
        WebActivity screen = AppRun.launch(AppRun.launcherIntent()).get();

        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("web view loaded: " + shadowOf(screen.webView).getLastLoadedUrl());
        // The items below are printed from the lists the screen built, even when the toolbar
        // layout is hidden.
        System.out.println("bottom toolbar " + (screen.bottom_toolbar_layout.isShown() ? "shown:" : "hidden (a web-view-only app), its items:"));
        for (Object item : screen.arrayDataListToolbar) {
            System.out.println("bottom toolbar: " + ((DataMembers_Toolbar) item).value + "  icon " + ((DataMembers_Toolbar) item).imgurl);
        }
        for (Object item : screen.arrayDataList) {
            System.out.println("side menu: " + ((JSONObject) item).optString("menuName") + " -> " + ((JSONObject) item).optString("linkUrl"));
        }
        // getLatestDialog keeps returning a dialog after it is dismissed, so isShowing decides
        // whether it is still on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A dialog without the standard message view falls back to printing the dialog object
            // itself.
            TextView message = dialog.findViewById(android.R.id.message);
            System.out.println("dialog: " + (message != null ? message.getText() : dialog));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Stopping the server releases its port once the snapshot is printed.
        AppRun.server.stop();
    }
}
