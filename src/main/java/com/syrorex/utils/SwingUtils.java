/*
 * Static helpers that keep no state of their own. They turn a push payload into a string map,
 * match the app's signing certificate against a SHA-1, look for signs of root, test text for a
 * JSON object, and report and open the notification settings. The last one loads an image into an
 * ImageView, off the main thread when it comes over http or https.
 */
package com.syrorex.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;

import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;

public class SwingUtils {

    /**
     * A push payload (title, body and its data) as text values.
     */
    public static HashMap<String, String> convertOnsToModel(JSONObject dataObject) throws JSONException {
        // Each value becomes its toString, so a nested object becomes JSON text and JSON null
        // becomes Java null; for example {"a":1,"b":null} gives a="1", b=null.
        HashMap<String, String> result = new HashMap<>();
        Iterator<String> keys = dataObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, dataObject.isNull(key) ? null : dataObject.get(key).toString());
        }
        return result;
    }

    /**
     * @return true when one of the app's signing certificates has this SHA-1 (hex)
     */
    public static boolean validateAppSignature(Context context, String sha1) {
        try {
            // These are the signatures of this installed package itself.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A new digest is made for each certificate, so no bytes carry over from one
                // certificate to the next.
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                StringBuilder hex = new StringBuilder();
                for (byte b : md.digest(signature.toByteArray())) {
                    // Each byte becomes two uppercase hex digits with no separators. A fingerprint
                    // written with colons therefore never matches, while letter case is ignored by
                    // the comparison below.
                    hex.append(String.format("%02X", b));
                }
                if (hex.toString().equalsIgnoreCase(sha1)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing package or a missing SHA-1 algorithm, is logged and
            // ends in false.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * @return true when the device looks rooted: a test-keys build or an su binary
     */
    public static boolean isCheckingRooting() {
        // The build is signed with test keys rather than release keys.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        String[] suPaths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
        for (String path : suPaths) {
            // One existing path is enough for true.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true when the text is a JSON object
     */
    public static boolean isJSONValid(String text) {
        try {
            // Only a JSON object passes: text such as "[1,2]" or "5" throws JSONException and
            // gives false.
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * @return "true" when the system lets the app notify and the app's push switch is on
     */
    public static String isNotificationEnabled(Context context) {
        // The result is the text "true" or "false"; both the system permission and the app's own
        // switch must be on.
        return String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled() && SwingVariable.IS_NOTIFICATION_SETTING);
    }

    public static void goToNotificationSetting(Context context) {
        Intent intent;
        // Android 8 and later open the app's notification page; older versions open the app
        // details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        }
        // NEW_TASK lets this start from a context that isn't an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void goToNotificationSettingInApp(Context context) {
        Intent intent = new Intent(context, Settings2.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows an image from an android.resource, file or http(s) address; the view keeps what it showed when the load fails.
     */
    public static void loadImage(final ImageView imageView, final String url) {
        if (url == null) {
            return;
        }
        // A non-http(s) address, such as android.resource or file, is decoded at once on the
        // caller's thread through setImageURI.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            Drawable shown = imageView.getDrawable();
            imageView.setImageURI(Uri.parse(url));
            // When the URI can't be opened, setImageURI leaves no drawable, so the previous image
            // is put back.
            if (imageView.getDrawable() == null) {
                imageView.setImageDrawable(shown);
            }
            return;
        }
        // The handler is bound to the main looper, so the bitmap is set on the UI thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                // The download runs on a new background thread, and try-with-resources closes the
                // stream on every path.
                try (InputStream stream = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    // Data that can't be decoded gives null, and the view keeps its current image.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and decode errors are only logged, and the view is left unchanged.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
