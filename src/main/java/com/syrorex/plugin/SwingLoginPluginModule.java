/*
 * Links and unlinks the site's user on this device through SwingCommonClient.postToApiServer.
 * Login stores the user only after the server replies with a user_db_id, then has SwingVariable
 * re-read the user data. Logout clears the stored user and re-reads at once, before the request is
 * even sent, and ignores the server's reply.
 */
package com.syrorex.plugin;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.volley.Response;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Links this device to the site's user on the API server; the user is kept as user_id / user_db_id in the
 * default preferences that SwingVariable.resetDataByUserData reads.
 */
public class SwingLoginPluginModule {

    public void loginExternalUser(Context context, String id, String uuid, String appId) {
        // Passing a null group means the request carries no "group" field.
        loginExternalUserWithGroup(context, id, uuid, null, appId);
    }

    public void loginExternalUserWithGroup(final Context context, final String id, String uuid, String group, String appId) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", id);
        params.put("uuid", uuid);
        if (group != null) {
            params.put("group", group);
        }

        SwingCommonClient.postToApiServer(context, "/app_user/login-external", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A reply that isn't JSON or has no user_db_id throws JSONException, so
                    // nothing is stored and any earlier login stays.
                    String userDbId = new JSONObject(response).getString("user_db_id");
                    PreferenceManager.getDefaultSharedPreferences(context).edit()
                            .putString("user_id", id)
                            .putString("user_db_id", userDbId)
                            .apply();
                    SwingVariable.resetDataByUserData(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void logoutExternalUser(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", SwingVariable.APP_ID);
        params.put("uuid", SwingVariable.ANDROID_ID);
        // Read before it is removed below; when no one is logged in this sends an empty userId.
        params.put("userId", String.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getString("user_id", "")));

        // The user is cleared locally whatever the server later answers.
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("user_id").remove("user_db_id").apply();
        SwingVariable.resetDataByUserData(context);

        SwingCommonClient.postToApiServer(context, "/app_user/logout-external", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        });
    }
}
