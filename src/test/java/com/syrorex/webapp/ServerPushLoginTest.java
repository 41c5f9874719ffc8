/*
 * Tests how a started WebActivity handles push messages, the JavaScript bridge's push, login and
 * HTTP-forwarding calls, and the signature and device-token helpers. A push arrives as raw JSON
 * text in the push_data extra, either in the launch intent or in a later newIntent. The push tests
 * then check the loaded URL, the latest dialog and the stored push list. Bridge tests fetch the
 * SwingJavaScriptModule registered on the WebView, call it as a page would, and inspect the script
 * it evaluates back, the shared preferences, the singleton user model and the inherited test
 * server's maps. Anything done in the background is polled with waitFor rather than assumed
 * finished.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class ServerPushLoginTest extends AppTest {
    static final String PUSH = "{\"title\":\"Sale\",\"body\":\"Today only\"}";
    static final String URL_PUSH = "{\"title\":\"News\",\"body\":\"Read\",\"url\":\"https://m.example.com/news\"}";

    /**
     * Looks up the object the activity registered on its WebView under the name
     * SwingJavascriptInterface, so tests call exactly the methods a page script would; the cast
     * fails if another type sits under that name.
     */
    static SwingJavaScriptModule bridge(WebActivity web) {
        return (SwingJavaScriptModule) shadowOf(web.webView).getJavascriptInterface("SwingJavascriptInterface");
    }

    /**
     * Puts the push text into the launch intent unparsed, so malformed JSON reaches the activity
     * as written.
     */
    Intent pushIntent(String pushData) {
        return AppRun.launcherIntent().putExtra("push_data", pushData);
    }

    String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joins title and message with a slash, e.g. PUSH gives Sale/Today only, and returns null
        // once the latest dialog is dismissed; it assumes some dialog was created and throws if
        // none ever was.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.alertTitle)).getText() + "/" + ((TextView) dialog.findViewById(android.R.id.message)).getText() : null;
    }

    @Test
    public void openedPushWithUrlLoadsItAndEveryPushIsRecorded() throws Exception {
        // A push carrying a url field opens that address instead of the home page.
        ActivityController<WebActivity> controller = start(pushIntent(URL_PUSH));
        WebActivity web = controller.get();
        assertEquals("https://m.example.com/news", lastUrl(web.webView));

        // A second push delivered to the running activity shows its dialog but must not navigate,
        // which is why the news URL is checked again at the end.
        controller.newIntent(new Intent(app, WebActivity.class).putExtra("push_data", PUSH));
        idle();
        assertEquals("Sale/Today only", dialogText());

        // Both pushes are recorded in arrival order, the URL push first, whether or not they
        // carried a url.
        JSONArray pushes = SwingCommonClient.getPushList(app);
        assertEquals(2, pushes.length());
        assertEquals("https://m.example.com/news", pushes.getJSONObject(0).getString("url"));
        assertEquals("Sale", pushes.getJSONObject(1).getString("title"));
        assertEquals("https://m.example.com/news", lastUrl(web.webView));
    }

    @Test
    public void openedPushWithoutUrlShowsItOverTheUsualPage() throws Exception {
        WebActivity web = start(pushIntent(PUSH)).get();
        idle();
        assertEquals("Sale/Today only", dialogText());
        // Without a url the usual home page still loads beneath the dialog.
        assertEquals("https://m.example.com/home", lastUrl(web.webView));
        assertEquals(1, SwingCommonClient.getPushList(app).length());
    }

    @Test
    public void malformedPushIsIgnoredAndTheUsualPageLoads() throws Exception {
        // Two bad payloads, an unterminated object at launch and an unterminated array through
        // newIntent, must produce no dialog, no stored push and no navigation.
        ActivityController<WebActivity> controller = start(pushIntent("{not json"));
        assertEquals("https://m.example.com/home", lastUrl(controller.get().webView));
        controller.newIntent(new Intent(app, WebActivity.class).putExtra("push_data", "[1"));
        idle();
        // Null means no dialog was ever created, not merely that one was dismissed.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, SwingCommonClient.getPushList(app).length());
        assertEquals("https://m.example.com/home", lastUrl(controller.get().webView));
    }

    @Test
    public void bridgePushSettingsAreKeptAndAnswered() throws Exception {
        WebActivity web = start();
        SwingJavaScriptModule bridge = bridge(web);

        bridge.inactivePush();
        // Reloads the static flags from stored user data, so the check covers the persisted
        // setting and not just the in-memory one.
        SwingVariable.resetDataByUserData(app);
        assertEquals("disabled", PreferenceManager.getDefaultSharedPreferences(app).getString("Notification_switch_data", null));
        assertFalse(SwingVariable.IS_NOTIFICATION_SETTING);
        bridge.isNotificationEnabled();
        // The answer comes back as JavaScript evaluated on the WebView, with the boolean written
        // as a quoted string.
        assertTrue(lastJs(web.webView).contains("\"result\":\"false\""));

        bridge.activePush();
        SwingVariable.resetDataByUserData(app);
        assertTrue(SwingVariable.IS_NOTIFICATION_SETTING);
        bridge.isNotificationEnabled();
        assertTrue(lastJs(web.webView).contains("\"result\":\"true\""));

        // The system target opens the platform's per-app notification settings for this package;
        // the app target opens the in-app Settings2 screen.
        bridge.goToNotificationSetting("system");
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals("com.syrorex.webapp", system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        bridge.goToNotificationSetting("app");
        assertEquals(Settings2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bridgeLoginLinksTheUserAndLogoutMakesAGuest() throws Exception {
        WebActivity web = start();
        SwingJavaScriptModule bridge = bridge(web);
        // The device id is passed as the uuid so the server's link map can be checked under the
        // same key.
        String uuid = SwingVariable.ANDROID_ID;

        bridge.doLogin("alice", uuid);
        // Login completes asynchronously, so the test polls until the singleton's user changes.
        assertTrue(waitFor(() -> "alice".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId())));
        // The database id the server assigned to this user must be copied into both the user model
        // and the user_db_id preference.
        String aliceDbId = server.userDbIds.get("YOUR_APP_ID/alice");
        assertEquals(aliceDbId, SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
        assertEquals(aliceDbId, PreferenceManager.getDefaultSharedPreferences(app).getString("user_db_id", null));
        assertEquals("alice", server.linkedUsers.get(uuid));

        // Logging in again with a group replaces the previous user on the same device, and the new
        // database id must differ from alice's.
        bridge.doLoginWithGroup("bob", uuid, "kakao");
        assertTrue(waitFor(() -> "bob".equals(SwingSingleton.getInstance().getUserInfoModel().getUserId())));
        assertEquals(server.userDbIds.get("YOUR_APP_ID/bob"), SwingSingleton.getInstance().getUserInfoModel().getUserDbId());
        assertFalse(aliceDbId.equals(SwingSingleton.getInstance().getUserInfoModel().getUserDbId()));

        bridge.doLogout();
        // Logout switches to GUEST with no database id at once, while unlinking on the server
        // finishes later and is polled for.
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        assertEquals("GUEST", user.getUserId());
        assertNull(user.getUserDbId());
        assertTrue(waitFor(() -> !server.linkedUsers.containsKey(uuid)));
        // Reloading from stored data must still give the guest, showing the logout was persisted.
        SwingVariable.resetDataByUserData(app);
        assertEquals("GUEST", SwingSingleton.getInstance().getUserInfoModel().getUserId());
    }

    @Test
    public void bridgeRequestCallOnAppAnswersWithTheResponseOrItsCode() throws Exception {
        List<String> received = new ArrayList<>();
        // A local server on an ephemeral port records each request as method, URI and decoded
        // body. It answers /json with a JSON object, other paths with plain text, and /fail with
        // status 500.
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = (path.equals("/json") ? "{\"points\":7}" : "plain words").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        site.start();
        int closedPort;
        // Binds a socket and closes it straight away, to get a port with nothing listening that
        // forces a connection failure.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String base = "http://127.0.0.1:" + site.getAddress().getPort();
        try {
            WebActivity web = start();
            SwingJavaScriptModule bridge = bridge(web);

            JSONObject answer = call(web, bridge, base + "/json", "POST", "{\"name\":\"kim\"}");
            assertEquals("200", answer.getString("code"));
            assertEquals(7, answer.getJSONObject("response").getInt("points"));
            // The parameter object is sent as form-encoded pairs, each followed by an ampersand,
            // so name kim arrives as name=kim&.
            assertEquals("POST /json name=kim&", received.get(0));

            answer = call(web, bridge, base + "/text?q=1", "GET", "{}");
            // A body that is not JSON comes back as a plain string under response.
            assertEquals("plain words", answer.getString("response"));
            // The query in the URL arrives unchanged, and an empty parameter object gives an empty
            // body.
            assertEquals("GET /text?q=1 ", received.get(1));

            assertEquals("500", call(web, bridge, base + "/fail", "POST", "{}").getString("code"));
            // A refused connection reports code 0 instead of an HTTP status.
            assertEquals("0", call(web, bridge, "http://127.0.0.1:" + closedPort + "/", "GET", "{}").getString("code"));

            // numbers and booleans are sent as their text
            assertEquals("200", call(web, bridge, base + "/json", "POST", "{\"count\":3,\"gift\":true}").getString("code"));
            assertTrue(received.get(3).contains("count=3") && received.get(3).contains("gift=true"));

            // each call's request queue stops its threads once its request is done
            int dispatchers = volleyDispatchers();
            call(web, bridge, base + "/json", "POST", "{}");
            call(web, bridge, base + "/text", "GET", "{}");
            // The count may fall below the earlier figure as other queues finish; only growth
            // would mean threads were left running.
            assertTrue(waitFor(() -> volleyDispatchers() <= dispatchers));
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound.
            site.stop(0);
        }
    }

    /**
     * Counts live Volley network dispatcher threads across the whole JVM, not only those of this
     * activity's queues.
     */
    static int volleyDispatchers() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof com.android.volley.NetworkDispatcher && thread.isAlive()) {
                count++;
            }
        }
        return count;
    }

    JSONObject call(WebActivity web, SwingJavaScriptModule bridge, String url, String method, String parameter) throws Exception {
        String prefix = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp',";
        // Replaces the last evaluated script with an empty one so the wait below cannot match an
        // earlier call's answer.
        web.webView.evaluateJavascript("", null);
        bridge.requestCallOnApp(new JSONObject().put("url", url).put("method", method).put("parameter", new JSONObject(parameter)).toString());
        assertTrue(waitFor(() -> lastJs(web.webView) != null && lastJs(web.webView).startsWith(prefix)));
        String js = lastJs(web.webView);
        // The callback text is the prefix, one quoted JSON string and a closing parenthesis.
        // Wrapping that argument in brackets lets JSONArray unescape it, and the resulting string
        // is then parsed as the answer object.
        return new JSONObject(new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]").getString(0));
    }

    @Test
    public void appSignatureAndDeviceTokenReachTheirChecks() throws Exception {
        start();
        StringBuilder sha1 = new StringBuilder();
        // Hashes the certificate from DeviceApplication and writes each byte as two lowercase hex
        // digits, 40 characters for SHA-1.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(DeviceApplication.CERTIFICATE.toByteArray())) {
            sha1.append(String.format("%02x", b));
        }
        assertTrue(SwingUtils.validateAppSignature(app, sha1.toString()));
        // The SHA-1 held in SwingVariable must be rejected for the certificate the tests run with.
        assertFalse(SwingUtils.validateAppSignature(app, SwingVariable.CERTIFICATE_SHA1));

        SwingCommonClient.updateDeviceTokenOperation("push-token-1", app);
        // The token is sent in the background and must end up on the server keyed by the device
        // id.
        assertTrue(waitFor(() -> "push-token-1".equals(server.deviceTokens.get(SwingVariable.ANDROID_ID))));
    }
}
