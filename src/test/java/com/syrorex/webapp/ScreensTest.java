/*
 * Screen tests built on AppTest's launch helpers. The static helpers edit the served setup's menu
 * before start(), force RecyclerView layout so rows exist, read toolbar icons by drawable resource
 * id, fire onPageStarted by hand to refresh the toolbar, and fetch the JavaScript bridge object
 * from the web view. next(), started() and shared() idle the looper and then take the next started
 * intent, so each started activity is read once and in order. The tests cover toolbar navigation,
 * side-menu actions, bookmarks, the notification list, the push switch, full-screen popups, the
 * floating menu and bridge calls that open screens.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.webapp.activity.Bookmarks;
import com.syrorex.webapp.activity.FullScreenPopupActivity;
import com.syrorex.webapp.activity.NotificationList;
import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingVariable;
import com.syrorex.webapp.view.FloatingMenuView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTest {
    /**
     * The setup's home URL, which a plain start() loads.
     */
    static final String HOME = "https://m.example.com/home";
    /**
     * Resource id of the greyed toolbar icon shown for an unavailable action.
     */
    static final int OFF = R.drawable.ic_toolbar_inactive;

    /**
     * Rewrites the second list_menu entry's childList with one item per link, the link serving as
     * both name and address, so setMenu("share") gives a single item named and linked share. Call
     * it before start(), since the app reads the setup at launch.
     */
    static void setMenu(String... links) throws Exception {
        Path file = AppRun.dataDir.toPath().resolve("YOUR_APP_ID.json");
        JSONObject setup = new JSONObject(Files.readString(file));
        JSONArray items = new JSONArray();
        for (String link : links) {
            items.put(new JSONObject().put("menuName", link).put("linkUrl", link));
        }
        // With no links the second entry is removed entirely, which yields an empty side menu.
        if (links.length == 0) {
            setup.getJSONArray("list_menu").remove(1);
        } else {
            setup.getJSONArray("list_menu").getJSONObject(1).put("childList", items);
        }
        Files.writeString(file, setup.toString());
    }

    static View item(RecyclerView list, int position) {
        // RecyclerView creates view holders only during layout, so a 2000 by 2000 exact measure
        // and layout is forced first; a position not laid out within that area gives a null
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(RecyclerView list, int position) {
        item(list, position).performClick();
        // Idling runs whatever the click posted to the main looper before the caller checks the
        // result.
        idle();
    }

    static List<Integer> icons(WebActivity web) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < web.bottom_toolbar_recyclerview.getAdapter().getItemCount(); i++) {
            // Each toolbar row view is an ImageView, and getCreatedFromResId recovers which
            // drawable resource it was given.
            shown.add(shadowOf(((ImageView) item(web.bottom_toolbar_recyclerview, i)).getDrawable()).getCreatedFromResId());
        }
        return shown;
    }

    static void pageStart(WebActivity web) {
        // The shadow web view loads no pages, so onPageStarted is called directly, with the
        // current URL and no favicon, to make the screen refresh its toolbar state.
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, web.webView.getUrl(), null);
        idle();
    }

    static SwingJavaScriptModule bridge(WebActivity web) {
        // The name must match the one under which the web screen registers the bridge.
        return (SwingJavaScriptModule) shadowOf(web.webView).getJavascriptInterface("SwingJavascriptInterface");
    }

    Intent next() {
        // Idling first lets posted startActivity calls run; the result is null when nothing
        // started, and each call consumes one intent.
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    String started() {
        return next().getComponent().getClassName();
    }

    String shared() {
        // Sharing goes through a chooser that wraps the send intent, whose EXTRA_TEXT holds the
        // shared address.
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    static View find(Window window, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches case-insensitive containment, so the first view in tree order
        // whose text contains the string is returned.
        window.getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    static String links(Activity activity) {
        // The bookmarks are a JSON array string under links in the PREFERENCES_NAME file, or null
        // before any were saved.
        return activity.getSharedPreferences("PREFERENCES_NAME", 0).getString("links", null);
    }

    @Test
    public void toolbarIconsFollowTheHistoryAndItsTapsNavigate() throws Exception {
        WebActivity web = start();
        RecyclerView bar = web.bottom_toolbar_recyclerview;
        // Toolbar positions are home, back, forward, bookmark and menu; back and forward stay
        // greyed without history.
        assertEquals(List.of(R.drawable.ic_toolbar_home, OFF, OFF, OFF, R.drawable.ic_toolbar_menu), icons(web));

        shadowOf(web.webView).pushEntryToHistory(HOME);
        shadowOf(web.webView).pushEntryToHistory("https://m.example.com/a");
        // With the home URL and one page in history, back becomes active after the page-start
        // refresh.
        pageStart(web);
        assertEquals(List.of(R.drawable.ic_toolbar_home, R.drawable.ic_toolbar_back, OFF, OFF, R.drawable.ic_toolbar_menu), icons(web));
        // Tapping back returns to the home URL, which then makes forward active.
        tap(bar, 1);
        assertEquals(HOME, web.webView.getUrl());
        pageStart(web);
        assertEquals(List.of(R.drawable.ic_toolbar_home, OFF, R.drawable.ic_toolbar_forward, OFF, R.drawable.ic_toolbar_menu), icons(web));
        tap(bar, 2);
        assertEquals("https://m.example.com/a", web.webView.getUrl());
        tap(bar, 4);
        assertEquals(View.VISIBLE, web.menu_layout.getVisibility());
        // Home loads the home URL and also closes an open side menu.
        tap(bar, 0);
        assertEquals(HOME, lastUrl(web.webView));
        assertEquals(View.GONE, web.menu_layout.getVisibility());

        // A history whose only earlier entry is about:blank leaves back greyed, and tapping it
        // keeps the home URL.
        web.webView.clearHistory();
        shadowOf(web.webView).pushEntryToHistory("about:blank");
        shadowOf(web.webView).pushEntryToHistory(HOME);
        pageStart(web);
        assertEquals(OFF, (int) icons(web).get(1));
        tap(bar, 1);
        assertEquals(HOME, web.webView.getUrl());
    }

    @Test
    public void sideMenuItemsRunTheirActions() throws Exception {
        // Nine items, one per side-menu action: page load, share, reload, new window, system
        // browser, dialer and three app screens.
        setMenu("https://m.example.com/plain", "share", "refresh", "https://m.example.com/new#target=_blank", "https://m.example.com/out#target=_system",
                "tel:123", "bookmark-list", "notification", "setting");
        WebActivity web = start();
        RecyclerView menu = web.menu_recyclerview;
        assertEquals(9, menu.getAdapter().getItemCount());
        // Each row shows its menuName as text.
        assertEquals("share", ((TextView) item(menu, 1)).getText().toString());

        web.menu_layout.setVisibility(View.VISIBLE);
        // A plain address is loaded in the web view and closes the menu.
        tap(menu, 0);
        assertEquals("https://m.example.com/plain", lastUrl(web.webView));
        assertEquals(View.GONE, web.menu_layout.getVisibility());
        tap(menu, 1);
        // Share sends the currently loaded address, the plain one loaded just before.
        assertEquals("https://m.example.com/plain", shared());
        tap(menu, 2);
        assertEquals("window.location.reload(true);", lastJs(web.webView));
        tap(menu, 3);
        // A target=_blank fragment is dropped and the address opened through window.open, leaving
        // the loaded URL unchanged.
        assertEquals("window.open('https://m.example.com/new')", lastJs(web.webView));
        assertEquals("https://m.example.com/plain", lastUrl(web.webView));
        tap(menu, 4);
        // A target=_system fragment becomes an external VIEW intent for the address without the
        // fragment.
        Intent system = next();
        assertEquals(Intent.ACTION_VIEW, system.getAction());
        assertEquals("https://m.example.com/out", system.getDataString());
        tap(menu, 5);
        // A tel link is handed to the system as a VIEW intent carrying it.
        assertEquals("tel:123", next().getDataString());
        tap(menu, 6);
        // The bookmark-list, notification and setting keywords open their screens.
        assertEquals(Bookmarks.class.getName(), started());
        tap(menu, 7);
        assertEquals(NotificationList.class.getName(), started());
        tap(menu, 8);
        assertEquals(Settings2.class.getName(), started());

        web.menu_layout.setVisibility(View.VISIBLE);
        web.findViewById(R.id.menu_page_home).performClick();
        assertEquals(HOME, lastUrl(web.webView));
        assertEquals(View.GONE, web.menu_layout.getVisibility());
    }

    @Test
    public void aSetupWithoutMenuGivesAnEmptyMenu() throws Exception {
        setMenu();
        WebActivity web = start();
        // Removing the menu entry empties the side menu while the toolbar keeps its five buttons.
        assertEquals(0, web.menu_recyclerview.getAdapter().getItemCount());
        assertEquals(5, web.bottom_toolbar_recyclerview.getAdapter().getItemCount());
    }

    @Test
    public void bookmarkAddsThePageOnceAndTheListOpensAndDeletesIt() throws Exception {
        WebActivity web = start();
        // The bookmark button saves the current page, turns its icon active and shows a prompt.
        tap(web.bottom_toolbar_recyclerview, 3);
        assertEquals(R.drawable.ic_toolbar_bookmark, (int) icons(web).get(3));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("[\"" + HOME + "\"]", links(web));

        web.webView.loadUrl("https://m.example.com/a");
        pageStart(web);
        // The icon follows the current page: after moving to an unsaved page it greys again.
        assertEquals(OFF, (int) icons(web).get(3));
        // doBookmark toggles: the first call saves the page, the second removes it, so the list is
        // back to the home URL alone.
        bridge(web).doBookmark();
        idle();
        assertEquals(R.drawable.ic_toolbar_bookmark, (int) icons(web).get(3));
        bridge(web).doBookmark();
        idle();
        assertEquals(OFF, (int) icons(web).get(3));
        assertEquals("[\"" + HOME + "\"]", links(web));
        // HandleIntent with bookmark saves the page again, appended after the home URL.
        web.HandleIntent("bookmark");
        assertEquals("[\"" + HOME + "\",\"https://m.example.com/a\"]", links(web));

        assertNotNull(find(prompt.getWindow(), "Bookmark added"));
        // The prompt's Bookmarks button opens the list screen, one row per saved link.
        find(prompt.getWindow(), "Bookmarks").performClick();
        Bookmarks bookmarks = Robolectric.buildActivity(Bookmarks.class, next()).setup().get();
        assertEquals(2, bookmarks.listLayout.getChildCount());
        ViewGroup second = (ViewGroup) bookmarks.listLayout.getChildAt(1);
        // The row's first child shows the title and address on two lines, both the address here;
        // its second child deletes the entry.
        assertEquals("https://m.example.com/a\nhttps://m.example.com/a", ((TextView) second.getChildAt(0)).getText().toString());
        // Deleting updates the saved links and the list together.
        second.getChildAt(1).performClick();
        assertEquals("[\"" + HOME + "\"]", links(web));
        assertEquals(1, bookmarks.listLayout.getChildCount());

        // Tapping a row loads its address in the running web screen, replacing the page loaded
        // just before, and closes the list.
        web.webView.loadUrl("https://m.example.com/b");
        ((ViewGroup) bookmarks.listLayout.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(HOME, lastUrl(web.webView));
        assertTrue(bookmarks.isFinishing());
    }

    @Test
    public void notificationListShowsPushesNewestFirstAndOpensTheirLinks() throws Exception {
        // A push_data extra with a url is loaded at launch; the second push reaches the running
        // screen through newIntent and carries no url.
        ActivityController<WebActivity> run = start(AppRun.launcherIntent().putExtra("push_data", "{\"title\":\"Sale\",\"body\":\"today\",\"url\":\"https://m.example.com/sale\"}"));
        WebActivity web = run.get();
        assertEquals("https://m.example.com/sale", lastUrl(web.webView));
        run.newIntent(new Intent(web, WebActivity.class).putExtra("push_data", "{\"title\":\"Hello\",\"body\":\"there\"}"));
        web.webView.loadUrl(HOME);

        // The list shows the newest push first.
        web.goToNotificationList();
        NotificationList list = Robolectric.buildActivity(NotificationList.class, next()).setup().get();
        assertEquals("Hello\nthere", ((TextView) list.listLayout.getChildAt(0)).getText().toString());
        assertEquals("Sale\ntoday", ((TextView) list.listLayout.getChildAt(1)).getText().toString());
        // A push without a url keeps the list open, while one with a url loads it in the web
        // screen and closes the list.
        list.listLayout.getChildAt(0).performClick();
        assertFalse(list.isFinishing());
        list.listLayout.getChildAt(1).performClick();
        assertEquals("https://m.example.com/sale", lastUrl(web.webView));
        assertTrue(list.isFinishing());
    }

    @Test
    public void settingsSwitchShowsAndChangesThePushSetting() throws Exception {
        WebActivity web = start();
        web.goToSetting();
        Intent open = next();
        Settings2 settings = Robolectric.buildActivity(Settings2.class, open).setup().get();
        // The switch starts checked, and each tap saves enabled or disabled in the default
        // preferences and sets the static flag to match.
        assertTrue(settings.pushSwitch.isChecked());
        settings.pushSwitch.performClick();
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(app).getString("Notification_switch_data", null));
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);

        // A new settings screen from the same intent reads the saved disabled state.
        settings = Robolectric.buildActivity(Settings2.class, open).setup().get();
        assertFalse(settings.pushSwitch.isChecked());
        settings.pushSwitch.performClick();
        assertEquals("enabled", PreferenceManager.getDefaultSharedPreferences(app).getString("Notification_switch_data", null));
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
    }

    @Test
    public void tourOpensTheFullScreenPopupWhoseButtonsEndIt() throws Exception {
        WebActivity web = start();
        for (String button : new String[]{"Start", "Close"}) {
            // A tour is shown in its own screen started for a result; the loop checks that both
            // the action and close buttons end it.
            bridge(web).showFullScreen("{\"type\":\"tour\",\"pages\":[{\"title\":\"Welcome\",\"description\":\"Look around\"}],\"actionButtonText\":\"Start\",\"showCloseButton\":true}");
            idle();
            Intent open = next();
            // The popup's result comes back under request code 9020.
            assertEquals(9020, shadowOf(web).getNextStartedActivityForResult().requestCode);
            FullScreenPopupActivity popup = Robolectric.buildActivity(FullScreenPopupActivity.class, open).setup().get();
            assertNotNull(find(popup.getWindow(), "Welcome"));
            assertNotNull(find(popup.getWindow(), "Look around"));
            find(popup.getWindow(), button).performClick();
            assertTrue(popup.isFinishing());
            // The popup's result code and intent are handed to the web screen, as the system would
            // on return, and the web screen stays open.
            shadowOf(web).receiveResult(open, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
            idle();
            assertFalse(web.isFinishing());
        }

        for (String type : new String[]{"promotion", "notice"}) {
            // Promotion and notice types start no screen; their view is added over the web
            // screen's content view instead.
            bridge(web).showFullScreen("{\"type\":\"" + type + "\",\"title\":\"Sale\"}");
            idle();
            assertNull(next());
            assertSame(web.findViewById(android.R.id.content), bridge(web).currentModalView.getParent());
        }
    }

    @Test
    public void floatingMenuReportsTheTappedItemAndHides() throws Exception {
        WebActivity web = start();
        bridge(web).showFloatingMenu("{\"items\":[{\"id\":\"a\",\"label\":\"Share\"},{\"id\":\"b\",\"label\":\"Top\"}]}");
        idle();
        FloatingMenuView menu = bridge(web).floatingMenuView;
        // The floating menu attaches to the content view with one child per item.
        assertSame(web.findViewById(android.R.id.content), menu.getParent());
        assertEquals(2, menu.itemLayout.getChildCount());
        // The main button expands the item list.
        menu.mainButton.performClick();
        assertEquals(View.VISIBLE, menu.itemLayout.getVisibility());
        // Tapping an item runs the floatingMenu callback with the item's JSON plus its index, here
        // 1.
        menu.itemLayout.getChildAt(1).performClick();
        assertEquals("if(swingWebViewPlugin.callbackStore['floatingMenu']) swingWebViewPlugin.callbackStore['floatingMenu']({\"id\":\"b\",\"label\":\"Top\",\"index\":1})",
                lastJs(web.webView));

        // Hiding detaches the menu view, so its parent becomes null.
        bridge(web).hideFloatingMenu();
        idle();
        assertNull(menu.getParent());
    }

    @Test
    public void bridgeScreenCallsReachTheScreens() throws Exception {
        WebActivity web = start();
        SwingJavaScriptModule bridge = bridge(web);
        bridge.goToSetting();
        assertEquals(Settings2.class.getName(), started());
        bridge.goToNotificationList();
        assertEquals(NotificationList.class.getName(), started());
        bridge.goToBookmarkList();
        assertEquals(Bookmarks.class.getName(), started());
        // showMenu toggles the side menu: open on the first call, closed on the second.
        bridge.showMenu();
        assertEquals(View.VISIBLE, web.menu_layout.getVisibility());
        bridge.showMenu();
        assertEquals(View.GONE, web.menu_layout.getVisibility());
        // doShare shares the current page, while doShareWithUrl shares the address it is given.
        bridge.doShare();
        assertEquals(HOME, shared());
        bridge.doShareWithUrl("https://m.example.com/x");
        assertEquals("https://m.example.com/x", shared());

        // Both flags N hide the bottom toolbar; both Y show it again and set
        // autoHideBottomToolbar.
        bridge.updateAppForToolbar("N", "N");
        idle();
        assertEquals(View.GONE, web.bottom_toolbar_layout.getVisibility());
        bridge.updateAppForToolbar("Y", "Y");
        idle();
        assertEquals(View.VISIBLE, web.bottom_toolbar_layout.getVisibility());
        assertTrue(web.autoHideBottomToolbar);
    }
}
