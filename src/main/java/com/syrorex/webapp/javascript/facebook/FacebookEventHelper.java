/*
 * Wraps one AppEventsLogger created from the given context. Three writeLog overloads log an event
 * name alone, a name with a value, or a name and value with a flat JSON object of parameters.
 */
package com.syrorex.webapp.javascript.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The page's Facebook app events, written through the Facebook SDK (created only once the SDK is initialised).
 */
public class FacebookEventHelper {
    private final AppEventsLogger logger;

    public FacebookEventHelper(Context context) {
        logger = AppEventsLogger.newLogger(context);
    }

    public void writeLog(String event) {
        logger.logEvent(event);
    }

    public void writeLog(String event, double value) {
        logger.logEvent(event, value);
    }

    public void writeLog(String event, double value, String paramsJson) throws JSONException {
        // Malformed parameter JSON throws JSONException to the caller before anything is logged.
        JSONObject params = new JSONObject(paramsJson);
        Bundle bundle = new Bundle();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every parameter is stored as a string; getString converts numbers and booleans, so
            // {"level":3} becomes level = "3".
            bundle.putString(key, params.getString(key));
        }
        logger.logEvent(event, value, bundle);
    }
}
