package com.syrorex.network;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's calls to the API server, and what an opened push does.
 */
public class SwingCommonClient {

    // the received pushes that the notification list shows, oldest first (default preferences, JSON array)
    public static final String PREF_PUSH_LIST = "push_notification_list";

    /**
     * Records the push for the notification list; a push with a link loads it in the web screen (false is
     * returned), any other shows its title and body there (true: the caller loads its usual page).
     */
    public static boolean runPushNotification(HashMap<String, String> pushData, Context context) {
        // If the push can't be stored, the error is only logged; the push is still opened or
        // shown.
        try {
            JSONArray pushList = getPushList(context);
            JSONObject push = new JSONObject(pushData);
            // received_at is in milliseconds since the epoch.
            push.put("received_at", System.currentTimeMillis());
            // Appended at the end, so the list stays oldest first. This method only appends, so
            // the list grows with each push.
            pushList.put(push);
            // apply() writes in the background, but a read right after already sees the new list.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(PREF_PUSH_LIST, pushList.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Without a web screen the push is only recorded. true tells the caller to open its usual
        // page.
        final WebActivity webActivity = SwingSingleton.getInstance().getWebActivity();
        if (webActivity == null) {
            return true;
        }

        final String url = pushData.get("url");
        // An empty url counts as no link.
        if (url != null && !"".equals(url)) {
            // The web view has to be used on the UI thread, and this may run on a push service
            // thread.
            webActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webActivity.getMainWebView().loadUrl(url);
                }
            });
            // false: the caller should not load its own page over the link.
            return false;
        }

        webActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing title or body shows nothing in its place.
                new AlertDialog.Builder(webActivity)
                        .setTitle(pushData.get("title"))
                        .setMessage(pushData.get("body"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
        return true;
    }

    public static JSONArray getPushList(Context context) throws JSONException {
        // "[]" when nothing is stored. A stored value that isn't a JSON array throws
        // JSONException.
        return new JSONArray(PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_PUSH_LIST, "[]"));
    }

    /**
     * Sends the push token of this device to the API server.
     */
    public static void updateDeviceTokenOperation(String token, Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", SwingVariable.APP_ID);
        params.put("platform", "AND");
        params.put("uuid", SwingVariable.ANDROID_ID);
        // String.valueOf sends a null token as the text "null".
        params.put("deviceToken", String.valueOf(token));

        postToApiServer(context, "/app_device/update-device-token", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Ret:", response);
            }
        });
    }

    /**
     * POSTs the form to the API server with the app's headers, as Splash.updateDeviceInfo does.
     */
    public static void postToApiServer(Context context, String path, final Map<String, String> params, Response.Listener<String> listener) {
        // The listener runs only on success, on the main thread. A failure after all retries just
        // prints "error".
        StringRequest request = new StringRequest(Request.Method.POST, SwingVariable.getSwingAPIServerHttpUrl(path), listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error");
                    }
                }) {
            @Override
            public Map<String, String> getParams() {
                // Sent form-encoded as the POST body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("app-id", SwingVariable.APP_ID);
                headers.put("uuid", SwingVariable.ANDROID_ID);
                headers.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return headers;
            }
        };
        // Timeout 2000 ms, 3 retries, backoff 1.0. Each retry adds timeout × backoff, so tries
        // wait 2, 4, 8 and 16 s: about 30 s before the error.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 3, 1.0f));
        // Each call starts a new request queue with its own threads.
        Volley.newRequestQueue(context).add(request);
    }
}
