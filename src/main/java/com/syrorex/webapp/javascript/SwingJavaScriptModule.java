package com.syrorex.webapp.javascript;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.onesignal.OneSignal;
import com.syrorex.plugin.SwingLoginPluginModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.BaseMainActivity;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.facebook.FacebookEventHelper;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;
import com.syrorex.webapp.view.FloatingMenuView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one WebView: every reply goes out through webView, and host features come
 * from webViewContext, which methods cast to WebActivity, BaseMainActivity, FragmentActivity or
 * Activity when they need activity behaviour.
 */
public class SwingJavaScriptModule {
    /**
     * Delegate for doLogin, doLoginWithGroup and doLogout; it is created in the constructor, so
     * the null checks in those methods only matter if a caller later clears this public field.
     */
    public SwingLoginPluginModule loginPluginModule;
    /**
     * Null when FacebookSdk was not initialized at construction time; the addFbEvent methods then
     * hit a NullPointerException inside their try block and only print it, so no event is logged.
     */
    public FacebookEventHelper facebookEventHelper;
    /**
     * Target of every JavaScript reply in this class; each evaluateJavascript call is wrapped in
     * webView.post so it runs on the UI thread even when the bridge method was called on a
     * background thread.
     */
    public WebView webView;
    /**
     * Host context passed in by the creator; besides system services, preferences and resources,
     * it is cast to activity types for UI work, in most methods only after an instanceof test.
     */
    public Context webViewContext;
    /**
     * Created lazily on the first speakOutViaTTS call and reused afterwards, so the first
     * utterance is spoken from the init callback and later ones directly.
     */
    public TextToSpeech tts;
    /**
     * Obtained lazily by getCurrentPosition or watchPosition; clearWatch does nothing while it is
     * still null.
     */
    public LocationManager locationManager;
    /**
     * Active watchPosition listeners keyed by watchId, so clearWatch and a repeated watchPosition
     * with the same id can find and unregister the earlier listener; a missing watchId is stored
     * under the empty string.
     */
    public HashMap<String, LocationListener> locationListeners = new HashMap<>();
    /**
     * The floating menu currently attached, or null; showFloatingMenu replaces it and
     * hideFloatingMenuInternal detaches it.
     */
    public FloatingMenuView floatingMenuView;
    /**
     * At most one overlay of each kind is tracked: showModalOverlay, showBannerOverlay and
     * showQRCodeOverlay remove the tracked view at once before adding a new one, and the matching
     * removal methods clear the field only if it still points at the view they are fading out.
     */
    public View currentModalView = null;
    public View currentBannerView = null;
    public View currentQRView = null;

    /**
     * Null unless the InAppModuleHelper class could be loaded and constructed in the constructor;
     * buy, isSubscribed, subscribe, restorePurchases and consumePurchase do nothing and send
     * nothing while it is null.
     */
    public InAppModuleInterface inAppModuleInterface;

    /**
     * Wires the bridge to its WebView and host, creates the login plugin, and creates the Facebook
     * event helper only when the SDK is already initialized. The in-app module is located by class
     * name, so the same bridge works whether or not that class is packaged; it must offer a public
     * (Context, WebView) constructor and implement InAppModuleInterface.
     */
    public SwingJavaScriptModule(Context context, WebView webView) {
        this.webView = webView;
        webViewContext = context;
        loginPluginModule = new SwingLoginPluginModule();

        if (FacebookSdk.isInitialized()) {
            facebookEventHelper = new FacebookEventHelper(context);
        }

        // 런타임에 com.syrorex.webapp.javascript.InAppModuleHelper가 존재하면 동적 로딩
        try {
            Class<?> moduleClass = Class.forName("com.syrorex.webapp.javascript.InAppModuleHelper");
            Constructor<?> constructor = moduleClass.getConstructor(Context.class, WebView.class);
            Object instance = constructor.newInstance(context, webView);
            inAppModuleInterface = (InAppModuleInterface) instance;
        } catch (ClassNotFoundException e) {
            // 모듈이 없으면 인앱 결제 기능 없이 동작
        } catch (Exception e) {
        }
    }

    /**
     * Closes the sub web view by running closeSubWebView on the UI thread of the activity held by
     * SwingSingleton; the try only covers scheduling, so a null activity is printed here while
     * anything thrown inside run() happens later on the UI thread.
     */
    @JavascriptInterface
    public void doClosePopup() {
        try {
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity)webViewContext).closeSubWebView(null);
                }
            });
        }catch(Exception e){
            System.out.println(e);
        }
    }

    /**
     * Finishes this activity and every activity below it with the same task affinity, then ends
     * the process with exit code 0; any exception before System.exit, such as webViewContext not
     * being a WebActivity, is ignored and the app keeps running.
     */
    @JavascriptInterface
    public void doExitApp() {
        try{
            WebActivity activity = (WebActivity) webViewContext;
            ActivityCompat.finishAffinity(activity);
            System.runFinalizersOnExit(true);
            System.exit(0);

        }catch (Exception ex){

        }
    }

    /**
     * Takes a full Android permission name. When it is already granted the page gets
     * callbackStore['requestPermission']('granted') immediately; otherwise the system request
     * starts on the SwingSingleton web activity with request code 9004 and this method sends no
     * reply on that path.
     */
    @JavascriptInterface
    public void requestPermission(String permission) {
        if (ContextCompat.checkSelfPermission(webViewContext, permission) != PackageManager.PERMISSION_GRANTED) {
            // 권한 요청
            ActivityCompat.requestPermissions(SwingSingleton.getInstance().getWebActivity(), new String[]{permission}, 9004);
        } else {
            // 권한이 부여된 경우
            webView.post(()->webView.evaluateJavascript(
                    "swingWebViewPlugin.callbackStore['requestPermission']('granted')",null));
        }
    }

    /**
     * Reports the current state without prompting the user; for example
     * checkPermission('android.permission.CAMERA') on a device where the camera was never granted
     * evaluates callbackStore['checkPermission']('denied').
     */
    @JavascriptInterface
    public void checkPermission(String permission) {
        boolean isGranted = ContextCompat.checkSelfPermission(webViewContext, permission) == PackageManager.PERMISSION_GRANTED;
        webView.post(()->webView.evaluateJavascript(
                "swingWebViewPlugin.callbackStore['checkPermission']('"+(isGranted?"granted":"denied")+"')",null));
    }

    /**
     * Maps the two flags onto SwingVariable: isToolbar "Y" shows the toolbar and lets
     * isAutoHideToolbar "Y" enable auto-hide, while any other isToolbar hides it and forces
     * auto-hide off. Both flags are written in the same UI-thread task just before updateAppForUi,
     * so that call sees them together.
     */
    @JavascriptInterface
    public void updateAppForToolbar(String isToolbar, String isAutoHideToolbar) {
        SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("Y".equals(isToolbar)) {
                    SwingVariable.IS_HIDE_TOOLBAR = false;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = "Y".equals(isAutoHideToolbar);
                } else {
                    SwingVariable.IS_HIDE_TOOLBAR = true;
                    SwingVariable.IS_AUTOHIDE_TOOLBAR = false;
                }

                SwingSingleton.getInstance().getWebActivity().updateAppForUi();
            }
        });
    }


    /**
     * Opens url in a Custom Tab with a white toolbar through openCustomTab; any failure, including
     * no installed app for the pinned package, is caught and only prints a marker, so the page
     * receives no error.
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        try {
            CustomTabsIntent.Builder customIntent = new CustomTabsIntent.Builder();
            customIntent.setToolbarColor(ContextCompat.getColor(webViewContext,R.color.white));
            openCustomTab(webViewContext, customIntent.build(), Uri.parse(url));
        } catch (Exception ex) {
            System.out.print("test");
        }
    }

    /**
     * Stores a string in the private "MySharedPref" file that loadVariable and getVariable read;
     * apply() commits to memory at once and writes to disk in the background, so a read right
     * after this call in the same process already sees the value.
     */
    @JavascriptInterface
    public void setVariable(String key, String value) {
        try {
            SharedPreferences sharedPreferences = webViewContext.getSharedPreferences
                    ("MySharedPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEdit = sharedPreferences.edit();
            myEdit.putString(key, value);
            myEdit.apply();
        } catch (Exception ex) {

        }
    }

    /**
     * Logs a named event through facebookEventHelper; when that helper is null because the SDK was
     * not initialized, the NullPointerException is caught and printed and nothing is logged.
     */
    @JavascriptInterface
    public void addFbEvent(String event){
        try{
            facebookEventHelper.writeLog(event);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * value must parse with Double.valueOf, for example "9.99"; a non-numeric string such as "abc"
     * throws NumberFormatException, which is caught and printed, and no event is written.
     */
    @JavascriptInterface
    public void addFbEventWithValue(String event, String value){
        try{
            facebookEventHelper.writeLog(event,Double.valueOf(value));
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Same as addFbEventWithValue, with an extra params string handed to writeLog unchanged.
     */
    @JavascriptInterface
    public void addFbEventWithParams(String event, String value, String params){
        try{
            facebookEventHelper.writeLog(event,Double.valueOf(value),params);
        } catch (Exception ex) {
            System.out.println(ex);
        }
    }

    /**
     * Reads key from "MySharedPref", defaulting to an empty string when it was never set, and
     * passes the value to callBackInterfaceByApp('loadVariable', ...) as a JavaScript string
     * literal.
     */
    @JavascriptInterface
    public void loadVariable(String key) {
        try {
            SharedPreferences sharedPreferences = webViewContext.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, "");

            // JSONObject.quote produces a double-quoted, escaped literal, so quotes or newlines
            // inside the stored value cannot break the script; a stored a"b becomes "a\"b" in the
            // evaluated code.
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('loadVariable'," + JSONObject.quote(value) + ")";

            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (Exception ex) {
            System.out.print("test");
        }
    }

    /**
     * Unlike loadVariable, wraps the value as {"value":...} and then quotes that JSON text, so the
     * page receives a string it must parse: a stored abc arrives as the text {"value":"abc"} and a
     * missing key as {"value":""}.
     */
    @JavascriptInterface
    public void getVariable(String key){
        try {
            SharedPreferences sharedPreferences = webViewContext.getSharedPreferences("MySharedPref", Context.MODE_PRIVATE);
            String value = sharedPreferences.getString(key, "");
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("value",value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getVariable'," + JSONObject.quote(rJsonObj.toString()) + ")";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (Exception ex) {
            System.out.print("test");
        }
    }

    /**
     * Speaks text with a Korean voice, but only when at least one of the two premium flags is set;
     * otherwise it returns at once with no callback.
     */
    @JavascriptInterface
    public void speakOutViaTTS(String text){
        try {
            if(!SwingVariable.IS_PREMIUM_EXTENSION && !SwingVariable.IS_PREMIUM_EXT_TTS)
                return;

            // The engine is built once and its onInit callback sets the locale, speaks the first
            // text and reports the result. Later calls skip initialisation, speak immediately with
            // QUEUE_FLUSH, which cuts off anything still being spoken, and send no callback.
            if (tts == null) {
                tts=new TextToSpeech(webViewContext, new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        JSONObject rJsonObj = new JSONObject();
                        if (status == TextToSpeech.SUCCESS) {
                            // LANG_MISSING_DATA or LANG_NOT_SUPPORTED means the Korean voice
                            // cannot be used, so the text is not spoken and the reply carries
                            // result false with a reason.
                            int result = tts.setLanguage(Locale.KOREA);
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("TTS", "This Language is not supported");
                                try {
                                    rJsonObj.put("result", false);
                                    rJsonObj.put("reason", "This Language is not supported");
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            } else {
                                try {
                                    rJsonObj.put("result", true);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                            }
                        }
                        else {
                            Log.e("TTS", "Initialization Failed!");
                            try {
                                rJsonObj.put("result", false);
                                rJsonObj.put("reason", "Initialization Failed!");
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        // The JSON is placed between single quotes without escaping, so the page
                        // receives it as a string such as {"result":true} rather than as an
                        // object.
                        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('speakOutViaTTS','" + rJsonObj.toString() + "')";
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.evaluateJavascript(callBack, null);
                            }
                        });

                    }
                });
            } else {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        } catch (Exception ex) {
            System.out.print("test");
        }
    }

    /**
     * Adds two WebView extras and pins the intent to the package named in packageName before
     * launching; because of setPackage, launchUrl throws ActivityNotFoundException when that
     * package is not installed, which openBrowser catches.
     */
    public void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        String packageName = "com.android.chrome";
        customTabsIntent.intent.putExtra("android.webkit.extra.JAVASCRIPT_ENABLED", true);
        customTabsIntent.intent.putExtra("android.webkit.extra.LOAD_WITH_OVERLAY", true);
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Writes a contact in three inserts: a raw contact with no account, then a structured-name row
     * and a mobile phone row that both carry the new raw contact id, so the two data rows belong
     * to the same contact. Success or failure is reported through
     * swing2appPluginJs.callback('saveContact', ...).
     */
    @JavascriptInterface
    public void saveContact(String firstName, String lastName, String phoneNumber) {

        try {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.ACCOUNT_TYPE, (String) null);
            values.put(ContactsContract.RawContacts.ACCOUNT_NAME, (String) null);
            Uri uri = webViewContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            // parseId reads the numeric id at the end of the returned URI; a null URI from insert,
            // or a SecurityException when contact permission is missing, lands in the catch and
            // sends the failure callback.
            long rawContactId = ContentUris.parseId(uri);
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName);
            values.put(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName);
            webViewContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            webViewContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            String callBack = "swing2appPluginJs.callback('saveContact',true, null)";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        } catch (Exception e) {
            System.out.print("test");

            // The exception message is placed between single quotes as is, so a null message
            // arrives as the text null.
            String callBack = "swing2appPluginJs.callback('saveContact',false, '"+e.getMessage()+"')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    /**
     * Acts only when the host is a WebActivity. On API 30 and above it hides the status bars
     * through the insets controller and lets a swipe reveal them briefly; older versions set the
     * legacy fullscreen flag on the decor view.
     */
    @JavascriptInterface
    public void hideStatusBar() {
        Activity activity = null;
        if (webViewContext instanceof WebActivity) {
            activity = (Activity) webViewContext;
        }

        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = activity.getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars());
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Reverses hideStatusBar; on versions below API 30, SYSTEM_UI_FLAG_VISIBLE is 0, so this
     * clears every legacy system UI flag on the decor view, not only the fullscreen one.
     */
    @JavascriptInterface
    public void showStatusBar() {
        Activity activity = null;
        if (webViewContext instanceof WebActivity) {
            activity = (Activity) webViewContext;
        }

        if (activity == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController insetsController = activity.getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars());
            }
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Clears OneSignal's notifications, cancels every notification this app has posted, and
     * deletes the stored push list under SwingCommonClient.PREF_PUSH_LIST in default preferences;
     * an exception in an earlier step silently skips the later ones.
     */
    @JavascriptInterface
    public void clearNotificationList() {
        try {
            OneSignal.clearOneSignalNotifications();
            NotificationManager notificationManager = (NotificationManager) webViewContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(webViewContext).edit().remove(com.syrorex.network.SwingCommonClient.PREF_PUSH_LIST).apply();
        } catch (Exception ex) {

        }
    }

    /**
     * Hands url to whatever app handles ACTION_VIEW for it, for example a tel: or https: link;
     * when no app can handle it, the exception is caught and the page gets no reply.
     */
    @JavascriptInterface
    public void doExternalOpen(String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            webViewContext.startActivity(i);
        } catch (Exception ex) {
            System.out.print("test");
        }
    }

    /**
     * Passes the external user id and uuid, together with SwingVariable.APP_ID, to the login
     * plugin; any error is swallowed without a reply.
     */
    @JavascriptInterface
    public void doLogin(String id, String uuid) {
        try {
            if (loginPluginModule != null) {
                loginPluginModule.loginExternalUser(webViewContext, id, uuid, SwingVariable.APP_ID);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Same as doLogin with the socialMediaGroup string passed through to the plugin.
     */
    @JavascriptInterface
    public void doLoginWithGroup(String id, String uuid, String socialMediaGroup) {
        try {
            if (loginPluginModule != null) {
                loginPluginModule.loginExternalUserWithGroup(webViewContext, id, uuid, socialMediaGroup, SwingVariable.APP_ID);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Logs the external user out through the plugin; errors are swallowed.
     */
    @JavascriptInterface
    public void doLogout() {
        try {
            if (loginPluginModule != null) {
                loginPluginModule.logoutExternalUser(webViewContext);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Replies only when hosted by a WebActivity, wrapping the SwingSingleton token as
     * {"result":token} inside single quotes; a null token makes JSONObject.put remove the key, so
     * the page receives {}.
     */
    @JavascriptInterface
    public void getDeviceToken() {
        if (webViewContext instanceof WebActivity) {
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("result", SwingSingleton.getInstance().getDeviceToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceToken','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });
        }
    }

    /**
     * Performs an HTTP call for the page from a spec like
     * {"url":...,"method":"POST","parameter":{...}}: "get" in any letter case selects GET and any
     * other method POST. Either Volley listener replies to
     * callBackInterfaceByApp('requestCallOnApp', ...) with {code, response} quoted by
     * JSONObject.quote, so the page receives one JSON string.
     */
    @JavascriptInterface
    public void requestCallOnApp(String parameters) {
        try { // {"url":"","method":"POST","parameter":{},"header":{}}
            // A missing url, method or parameter key throws JSONException, which the catch at the
            // bottom prints; no request is made and the page gets no reply.
            JSONObject requestParams = new JSONObject(parameters);
            String url = requestParams.get("url").toString();
            String method = requestParams.get("method").toString();
            final JSONObject sendParams = requestParams.getJSONObject("parameter");
            StringRequest stringRequest = new StringRequest(("get".equals(method.toLowerCase()) ? Request.Method.GET : Request.Method.POST), url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.i("Ret:", response);
                            JSONObject rJsonObj = new JSONObject();

                            try {
                                rJsonObj.put("code", "200");
                                // A body that parses as JSON is nested as an object, so a server
                                // reply {"a":1} arrives as response {"a":1}; any other text is
                                // kept as a plain string. code is the string "200" for every
                                // successful delivery.
                                if (SwingUtils.isJSONValid(response)) {
                                    rJsonObj.put("response", new JSONObject(response));
                                } else {
                                    rJsonObj.put("response", response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(rJsonObj.toString()) + ")";
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(callBack, null);
                                }
                            });
                        }
                    },

                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            JSONObject rJsonObj = new JSONObject();

                            try {
                                // 연결 실패·타임아웃 시 networkResponse가 없음
                                rJsonObj.put("code", String.valueOf(error.networkResponse != null ? error.networkResponse.statusCode : 0));
                                // The code above is the HTTP status as a string, or "0" when there
                                // is no response at all; when getMessage() returns null, put
                                // removes the response key and the payload holds only code.
                                rJsonObj.put("response", error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('requestCallOnApp'," + JSONObject.quote(rJsonObj.toString()) + ")";
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    webView.evaluateJavascript(callBack, null);
                                }
                            });
                        }
                    }) {
                // Volley reads this for POST bodies; every value under parameter is converted with
                // getString, so 5 becomes "5" and a nested object becomes its JSON text. For GET,
                // Volley sends no body, so parameters have to be in the url already.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Iterator<String> iterator = sendParams.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = null;
                        try {
                            value = sendParams.getString(key);
                            params.put(key, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return params;
                }

                // Every call identifies the app with the app-id, uuid and package_name headers
                // taken from SwingVariable.
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("app-id", SwingVariable.APP_ID);
                    params.put("uuid", SwingVariable.ANDROID_ID);
                    params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                    return params;
                }

            };

            // A new queue is created per call and stopped once its request finishes, so its worker
            // threads do not stay alive between calls.
            RequestQueue requestQueue = Volley.newRequestQueue(webViewContext);
            // A 2000 ms initial timeout with 2 retries allows up to three attempts; with a backoff
            // multiplier of 1 each retry's timeout grows by its own length, giving 2 s, 4 s and 8
            // s.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 2, 1f));
            requestQueue.add(stringRequest);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                @Override
                public void onRequestFinished(Request request) {
                    requestQueue.stop();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Puts message on the clipboard as a plain-text clip labelled "text"; nothing is sent back to
     * the page.
     */
    @JavascriptInterface
    public void copyToClipboard(String message) {
        ClipboardManager clipboardManager = ((ClipboardManager) webViewContext.getSystemService(Context.CLIPBOARD_SERVICE));
        ClipData clipData = ClipData.newPlainText("text", message);
        clipboardManager.setPrimaryClip(clipData);
    }

    /**
     * Gathers device and build facts, the app's versionName and package name,
     * SwingVariable.ANDROID_ID and the device token into one object and passes it inside single
     * quotes to callBackInterfaceByApp('getAppVersion', ...). Build.getRadioVersion can return
     * null, and put then leaves radio_version out.
     */
    @JavascriptInterface
    public void getAppVersion() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            String radioVersion = Build.getRadioVersion();
            // Reads the app's own package info; a NameNotFoundException here is caught below and
            // no reply is sent.
            PackageInfo pInfo = webViewContext.getPackageManager().getPackageInfo(webViewContext.getPackageName(), 0);
            String appVersion = pInfo.versionName;

            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("model", model);
                rJsonObj.put("sdk_version", version);
                rJsonObj.put("version_release", versionRelease);
                rJsonObj.put("manufacturer", manufacturer);
                rJsonObj.put("app_version", appVersion);
                rJsonObj.put("radio_version", radioVersion);
                rJsonObj.put("package_name", pInfo.packageName);
                rJsonObj.put("uuid",SwingVariable.ANDROID_ID);
                rJsonObj.put("device_token",SwingSingleton.getInstance().getDeviceToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The object goes between single quotes unescaped, so the page receives it as a string
            // to parse.
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getAppVersion','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() { @Override public void run() { webView.evaluateJavascript(callBack, null); } });
            System.out.println("next post");
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        System.out.println("end");
    }

    /**
     * Calls WebActivity.goHome on the UI thread; the host type is tested again inside the runnable
     * because it executes later on another thread.
     */
    @JavascriptInterface
    public void goHome(){
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goHome();
                    }
                }
            });
        }
    }

    /**
     * inactivePush and activePush toggle push delivery through SwingVariable and send no reply.
     */
    @JavascriptInterface
    public void inactivePush(){
        SwingVariable.disablePush(webViewContext);
    }

    @JavascriptInterface
    public void activePush(){
        SwingVariable.enablePush(webViewContext);
    }

    /**
     * Runs on the bridge thread, without posting to the UI thread, and only for a WebActivity
     * host.
     */
    @JavascriptInterface
    public void goToSetting(){
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).goToSetting();
        }
    }
    /**
     * Clears the WebView's back and forward list and, for a WebActivity host, rebuilds the toolbar
     * in the same UI-thread task so the rebuild sees the cleared history.
     */
    @JavascriptInterface
    public void clearWebViewRouteHistory(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
                if (webViewContext instanceof WebActivity) {
                    ((WebActivity) webViewContext).RebuildToolbar();
                }
            }
        });
    }
    /**
     * removeAllCookies works asynchronously and its callback receives whether any cookie was
     * removed, which is only logged; flush() then writes the cookie store to persistent storage.
     */
    @JavascriptInterface
    public void clearCookie(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookies(new ValueCallback() {
                    @Override
                    public void onReceiveValue(Object value) {
                        Log.d("onReceiveValue", value.toString());
                    }
                });
                CookieManager.getInstance().flush();
            }
        });
    }

    /**
     * Drops the cache including disk files (the true argument), stored form autofill data and
     * remembered SSL error decisions of this WebView, all on the UI thread.
     */
    @JavascriptInterface
    public void clearCache(){
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.clearCache(true);
                webView.clearFormData();
                webView.clearSslPreferences();
            }
        });
    }
    /**
     * Runs directly on the bridge thread and only for a WebActivity host, like goToBookmarkList,
     * doShare and doShareWithUrl below.
     */
    @JavascriptInterface
    public void goToNotificationList(){
        if (webViewContext instanceof WebActivity) {
            ((WebActivity) webViewContext).goToNotificationList();
        }
    }
    /**
     * Runs WebActivity.doBookmark on the host's UI thread; nothing is reported back to the page.
     */
    @JavascriptInterface
    public void doBookmark(){
        if (webViewContext instanceof WebActivity) {
            ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity)webViewContext).doBookmark();
                }
            });
        }
    }
    @JavascriptInterface
    public void goToBookmarkList(){
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).goToBookmarkList();
        }
    }
    /**
     * Opens the host's menu on its UI thread; only for a WebActivity host.
     */
    @JavascriptInterface
    public void showMenu(){
        if (webViewContext instanceof WebActivity) {
            ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity)webViewContext).showMenu();
                }
            });
        }
    }
    @JavascriptInterface
    public void doShare(){
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).doShare();
        }
    }

    /**
     * Passes shareUrl through unchanged to the host's share handling.
     */
    @JavascriptInterface
    public void doShareWithUrl(String shareUrl){
        if (webViewContext instanceof WebActivity) {
            ((WebActivity)webViewContext).doShareWithUrl(shareUrl);
        }
    }

    /**
     * Requests a ReviewInfo from the Play in-app review API and, on success, launches the review
     * flow over the host activity; the flow's completion listener does nothing. When the request
     * fails, the store listing opens through openPlayStore instead.
     */
    @JavascriptInterface
    public void doOpenReview() {
        ReviewManager manager = ReviewManagerFactory.create(webViewContext);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow((Activity)webViewContext, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                });
            } else {
                // 리뷰 플로우를 받지 못하면 스토어 페이지로 이동
                openPlayStore((Activity) webViewContext);
            }
        });
    }

    @JavascriptInterface
    public void doOpenPlayStore() {
        Activity activity = (Activity) webViewContext;
        openPlayStore(activity);
    }

    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Reports true when SwingVariable.IS_FIRST_RUN is set; otherwise reads the boolean "firstrun"
     * from the preferences file named after the package, defaulting to true when it was never
     * stored. The reply is {"result":true} or {"result":false} inside single quotes.
     */
    @JavascriptInterface
    public void isFirstRun(){
        boolean isFirstRun = SwingVariable.IS_FIRST_RUN;
        SharedPreferences prefs = webViewContext.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, Context.MODE_PRIVATE);
        if(!isFirstRun){
            isFirstRun = prefs.getBoolean("firstrun", true);
        }
        JSONObject rJsonObj = new JSONObject();
        try {
            rJsonObj.put("result", isFirstRun);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isFirstRun','" + rJsonObj.toString() + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        });
    }

    /**
     * Switches the app into preview mode for another app_id: stores the id, fetches that app's
     * build codes, copies them into SwingVariable, then restarts from Splash in a fresh task.
     */
    @JavascriptInterface
    public void doAppLoad(String app_id) {
        // The guard compares two string literals and returns unless they are equal; app_id plays
        // no part in that decision.
        if (!"APP_PREVIEW_KEY_PLACEHOLDER".equals("PREVIEW_MASTER_KEY_PLACEHOLDER")){
            return;
        }

        SwingVariable.APP_ID = app_id;
        SwingVariable.IS_PREVIEW_MODE = true;
        ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The request is built on the UI thread; Volley performs it on its own threads and
                // by default delivers the listeners back on the main thread.
                String preview_build_code_end_point = SwingVariable.getSwingAPIServerHttpUrl("app_base/app-preview-build-code?app_id=" + SwingVariable.APP_ID);

                StringRequest stringRequest = new StringRequest(Request.Method.GET, preview_build_code_end_point,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.i("Ret:", response);

                                SwingVariable.IS_PERMERNENT = false;

                                try {
                                    // The body must be a JSON array of objects carrying build_code
                                    // and, optionally, build_value; a missing build_value counts
                                    // as an empty string in every branch below.
                                    JSONArray responseJsonObj = new JSONArray(response);

                                    // First pass reads only APP_PROTOTYPE, so IS_WEBVIEW_ONLY is
                                    // settled before the second pass whatever the array order.
                                    // "pt_v3_pushOnly" selects the push type with IS_WEBVIEW_ONLY
                                    // false; any other value, including empty, selects the webview
                                    // type; without such an entry both keep their earlier values.
                                    for (int i = 0; i < responseJsonObj.length(); i++) {
                                        JSONObject jObj = (JSONObject) responseJsonObj.get(i);
                                        if (jObj.has("build_code") && "APP_PROTOTYPE".equals(jObj.getString("build_code"))) {
                                            String buildValue = "";
                                            if (jObj.has("build_value")) {
                                                buildValue = jObj.getString("build_value");
                                            }
                                            if("pt_v3_pushOnly".equals(buildValue)) {
                                                SwingVariable.PT_TYPE = "M_pt_v3_pushOnly";
                                                SwingVariable.IS_WEBVIEW_ONLY = false;
                                            } else {
                                                SwingVariable.PT_TYPE = "M_pt_v3_webview";
                                                SwingVariable.IS_WEBVIEW_ONLY = true;
                                            }
                                        }
                                    }
                                    // Second pass: the three colour codes apply in either mode,
                                    // the PUSH_* codes are read only when IS_WEBVIEW_ONLY is false
                                    // and the WEBVIEW_* codes only when it is true, so for example
                                    // PUSH_AUTO_HIDE_YN has no effect on a webview-only app.
                                    for (int i = 0; i < responseJsonObj.length(); i++) {
                                        JSONObject jObj = (JSONObject) responseJsonObj.get(i);
                                        if (jObj.has("build_code") && "ADV_BACKGROUND_COLOR_MENU".equals(jObj.getString("build_code"))) {
                                            String buildValue = "";
                                            if (jObj.has("build_value")) {
                                                buildValue = jObj.getString("build_value");
                                            }
                                            SwingVariable.ADV_BACKGROUND_COLOR_MENU = buildValue;
                                        } else if (jObj.has("build_code") && "ADV_BACKGROUND_COLOR_TOOLBAR".equals(jObj.getString("build_code"))) {
                                            String buildValue = "";
                                            if (jObj.has("build_value")) {
                                                buildValue = jObj.getString("build_value");
                                            }
                                            SwingVariable.ADV_BACKGROUND_COLOR_TOOLBAR = buildValue;
                                        } else if (jObj.has("build_code") && "ADV_TEXT_COLOR_MENU".equals(jObj.getString("build_code"))) {
                                            String buildValue = "";
                                            if (jObj.has("build_value")) {
                                                buildValue = jObj.getString("build_value");
                                            }
                                            SwingVariable.ADV_TEXT_COLOR_MENU = buildValue;
                                        }

                                        if (!SwingVariable.IS_WEBVIEW_ONLY) {
                                            if (jObj.has("build_code") && "PUSH_USE_SYS_FONT_SIZE_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_USE_SYSTEM_FONT_SIZE = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "PUSH_TOP_MOVE_BTN_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_SHOW_TOPBUTTON = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "PUSH_AUTO_HIDE_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_AUTOHIDE_TOOLBAR = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "PUSH_BASIC_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_USE_PULL_TO_REFRESH = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "PUSH_USE_TOOLBAR_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                // PUSH_USE_TOOLBAR_YN is inverted: "N" hides the
                                                // toolbar, while "Y" or any other value shows it.
                                                SwingVariable.IS_HIDE_TOOLBAR = "N".equals(buildValue);
                                            }
                                        }

                                        if (SwingVariable.IS_WEBVIEW_ONLY) {
                                            if (jObj.has("build_code") && "WEBVIEW_BASIC_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_USE_PULL_TO_REFRESH = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "WEBVIEW_IS_ASK_EXIT".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_ASK_EXIT = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "WEBVIEW_TOP_MOVE_BTN_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_SHOW_TOPBUTTON = "Y".equals(buildValue);
                                            } else if (jObj.has("build_code") && "WEBVIEW_USE_SYS_FONT_SIZE_YN".equals(jObj.getString("build_code"))) {
                                                String buildValue = "";
                                                if (jObj.has("build_value")) {
                                                    buildValue = jObj.getString("build_value");
                                                }
                                                SwingVariable.IS_USE_SYSTEM_FONT_SIZE = "Y".equals(buildValue);
                                            }

                                            // In webview-only mode this runs for every element, so
                                            // the toolbar ends up hidden whatever the build codes
                                            // say.
                                            SwingVariable.IS_HIDE_TOOLBAR = true;
                                        }

                                    }
                                } catch (JSONException je) {

                                }

                                // A malformed body also reaches this point, keeping whatever
                                // values were set before the JSONException.
                                Intent intent = new Intent(webViewContext, Splash.class);

                                Log.d("Activity", "Push - Splash Activity Start");
                                Intent pIntent = null;
                                // With a launch activity recorded in SwingSingleton, the current
                                // web activity is finished and cleared, the launch activity is
                                // finished, and Splash is started from it; otherwise from
                                // webViewContext. NEW_TASK together with CLEAR_TASK removes every
                                // activity in the task, so Splash starts fresh with the new
                                // SwingVariable values.
                                if (SwingSingleton.getInstance().getLaunchActivity() != null) {
                                    SwingSingleton.getInstance().getWebActivity().finishActivity();
                                    SwingSingleton.getInstance().setWebActivity(null);
                                    SwingSingleton.getInstance().getLaunchActivity().finish();
                                    pIntent = new Intent(SwingSingleton.getInstance().getLaunchActivity(), Splash.class);
                                    pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    SwingSingleton.getInstance().getLaunchActivity().startActivity(pIntent);
                                } else {
                                    Intent pIntent2 = new Intent(webViewContext, Splash.class);
                                    pIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    webViewContext.startActivity(pIntent2);

                                }
                            }
                        },

                        new Response.ErrorListener() {
                            // On a network error there is no restart and no reply to the page, but
                            // APP_ID and IS_PREVIEW_MODE were already changed before the request
                            // was sent.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                System.out.println("error");
                                error.printStackTrace();
                            }
                        })

                {
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> params = new HashMap<>();
                        params.put("app-id", SwingVariable.APP_ID);
                        params.put("uuid", SwingVariable.ANDROID_ID);
                        params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                        return params;
                    }
                };

                RequestQueue requestQueue = Volley.newRequestQueue(webViewContext);
                // Same 2 s initial timeout and doubling as requestCallOnApp but three retries, so
                // up to four attempts of 2, 4, 8 and 16 s.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 1000, 3, 1f));
                requestQueue.add(stringRequest);
                requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener() {
                    @Override
                    public void onRequestFinished(Request request) {
                    }
                });

            }
        });
    }
    /**
     * Reads the night bits of the current configuration; UI_MODE_NIGHT_UNDEFINED matches neither
     * case and keeps "light". The value is passed as a quoted string, for example
     * callBackInterfaceByApp('getDeviceUiStyle','dark').
     */
    @JavascriptInterface
    public void getDeviceUiStyle(){
        String returnValue="light";
        switch (webViewContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                returnValue = "dark";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                returnValue = "light";
                break;
        }
        final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('getDeviceUiStyle','" + returnValue + "')";
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(callBack, null);
            }
        });
    }

    /**
     * SwingUtils computes the value; it is sent only when hosted by a WebActivity, wrapped as
     * {"result":...} inside single quotes.
     */
    @JavascriptInterface
    public void isNotificationEnabled(){
        String returnValue = SwingUtils.isNotificationEnabled(webViewContext);
        if (webViewContext instanceof WebActivity) {
            JSONObject rJsonObj = new JSONObject();
            try {
                rJsonObj.put("result", returnValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isNotificationEnabled','" + rJsonObj.toString() + "')";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(callBack, null);
                }
            });

        }
    }

    /**
     * The one-argument form defaults the purchase type to "consume" and forwards to the
     * two-argument form.
     */
    @JavascriptInterface
    public void buy(String productId) {
        buy(productId, "consume");
    }

    /**
     * Forwards to the in-app module when it was loaded; otherwise the call is dropped and the page
     * gets no reply.
     */
    @JavascriptInterface
    public void buy(String productId, String type) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.buy(productId, type);
        }
    }

    /**
     * Asks the in-app module and, for a WebActivity host, replies on the UI thread through
     * callBackInterfaceByApp('isSubscribed', ...).
     */
    @JavascriptInterface
    public void isSubscribed(String productId) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.isSubscribed(productId, isActive -> {
                if (isActive) {
                    Log.d("SubCheck", "현재 구독 활성 상태입니다.");
                } else {
                    Log.d("SubCheck", "구독이 없습니다.");
                }

                if (webViewContext instanceof WebActivity) {
                    String returnValue = String.valueOf(isActive);
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The value is inserted without quotes, so the page receives the JavaScript
                    // literal true or false rather than a string.
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isSubscribed'," + returnValue + ")";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * subscribe, restorePurchases and consumePurchase forward their argument unchanged to the
     * in-app module and send nothing from here.
     */
    @JavascriptInterface
    public void subscribe(String productId) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.subscribe(productId);
        }
    }

    @JavascriptInterface
    public void restorePurchases(String productId) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.restorePurchases(productId);
        }
    }

    @JavascriptInterface
    public void consumePurchase(String token) {
        if (inAppModuleInterface != null) {
            inAppModuleInterface.consumePurchase(token);
        }
    }

    /**
     * "system" opens the system notification settings through SwingUtils and "app" the in-app
     * screen; any other option, including null, does nothing.
     */
    @JavascriptInterface
    public void goToNotificationSetting(String option) {
        if ("system".equals(option)) {
            SwingUtils.goToNotificationSetting(webViewContext);
        } else if ("app".equals(option)) {
            SwingUtils.goToNotificationSettingInApp(webViewContext);
        }
    }

    /**
     * canGoForward must be read on the UI thread, so the check itself is posted; the reply is then
     * posted again and arrives as {"result":"true"} or {"result":"false"}, with the boolean as a
     * string.
     */
    @JavascriptInterface
    public void isCanForward() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String returnValue = String.valueOf(webView.canGoForward());
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result",returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanForward','" + rJsonObj.toString() + "')";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);
                        }
                    });
                }
            });

        }
    }

    /**
     * Calls WebActivity.goBack on the UI thread; back() below does the same and also re-tests the
     * host type inside the runnable.
     */
    @JavascriptInterface
    public void navigateBack() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    ((WebActivity) webViewContext).goBack();
                }
            });
        }
    }

    @JavascriptInterface
    public void back() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goBack();
                    }
                }
            });
        }
    }

    /**
     * Reloads the current page on the UI thread; only for a WebActivity host.
     */
    @JavascriptInterface
    public void refresh(){
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.reload();
                }
            });
        }
    }

    /**
     * Calls WebActivity.goForward on the UI thread, re-testing the host type when the runnable
     * executes.
     */
    @JavascriptInterface
    public void forward() {
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewContext instanceof WebActivity) {
                        ((WebActivity) webViewContext).goForward();
                    }
                }
            });
        }
    }

    /**
     * Expects bare base64 with no data: prefix: a prefix such as data:image/png;base64, contains
     * characters that make Base64.decode throw IllegalArgumentException, and bytes that are not an
     * image make decodeByteArray return null.
     */
    @JavascriptInterface
    public void saveBase64ImageToGallery(String base64Image) {
        byte[] bitmapBytes = Base64.decode(base64Image, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
        saveBitmapToGallery(bitmap);
    }

    /**
     * Inserts a MediaStore row under Pictures/MyApp named webview_capture_<millis>.png with
     * IS_PENDING set, so other apps do not see the file while it is written, writes a PNG (the
     * quality 100 is ignored for that lossless format), then clears IS_PENDING to publish it.
     * RELATIVE_PATH and IS_PENDING are MediaStore columns available from API 29.
     */
    public final void saveBitmapToGallery(Bitmap bitmap) {
        ContentResolver resolver = webViewContext.getContentResolver();
        ContentValues contentValues = new ContentValues();
        String fileName = "webview_capture_" + System.currentTimeMillis() + ".png";
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/MyApp");
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        try {
            // Only IOException is caught here, so other exceptions, such as from a null bitmap or
            // a null imageUri, go to the caller; if compression or close fails the row keeps
            // IS_PENDING set.
            OutputStream fos = resolver.openOutputStream(imageUri);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(imageUri, contentValues, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system print dialog for the WebView's current content; WebView methods must be
     * called on the UI thread, so the adapter is created inside the posted runnable.
     */
    @JavascriptInterface
    public void printPage(){
        ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PrintManager printManager = (PrintManager) webViewContext.getSystemService(Context.PRINT_SERVICE);
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
                String jobName = "Document Print";
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }
        });

    }

    /**
     * Same pattern as isCanForward: canGoBack is read on the UI thread and the reply arrives as
     * {"result":"true"} or {"result":"false"}.
     */
    @JavascriptInterface
    public void isCanBack(){
        if (webViewContext instanceof WebActivity) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String returnValue = String.valueOf(webView.canGoBack());
                    JSONObject rJsonObj = new JSONObject();
                    try {
                        rJsonObj.put("result", returnValue);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isCanBack','" + rJsonObj.toString() + "')";
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript(callBack, null);
                        }
                    });
                }
            });
        }
    }

    /**
     * All ad methods share one shape: nothing happens unless SwingVariable.IS_USE_ADMOB is set and
     * the host is a BaseMainActivity, and then the matching BaseMainActivity method runs on the UI
     * thread with the given ad unit id. No reply is sent from this class.
     */
    @JavascriptInterface
    public void showRewardInterstitial(String adId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showRewardInterstitial(adId);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same as showRewardInterstitial with a customData string passed through.
     */
    @JavascriptInterface
    public void showRewardInterstitialWithCustomData(String adId,String customData) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showRewardInterstitial(adId,customData);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rewarded ad variant, handled by BaseMainActivity.showRewardAds.
     */
    @JavascriptInterface
    public void showRewardAd(String adId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showRewardAds(adId);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Rewarded ad with a customData string passed through to showRewardAds.
     */
    @JavascriptInterface
    public void showRewardAdWithCustomData(String adId,String customData) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showRewardAds(adId,customData);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The no-argument form uses the interstitialadid string resource as the ad unit and delegates
     * to showInitAd(String).
     */
    @JavascriptInterface
    public void showInitAd() {
        if (!SwingVariable.IS_USE_ADMOB)
            return;

        if (webViewContext instanceof BaseMainActivity) {
            showInitAd(webViewContext.getString(R.string.interstitialadid));
        }
    }

    @JavascriptInterface
    public void showInitAd(String adId) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showInitAd(adId);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The no-argument form uses the admobid string resource as the ad unit.
     */
    @JavascriptInterface
    public void showBanner() {
        if (!SwingVariable.IS_USE_ADMOB)
            return;

        if (webViewContext instanceof BaseMainActivity) {
            showBanner(webViewContext.getString(R.string.admobid));
        }
    }

    @JavascriptInterface
    public void showBanner(String banner) {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.showBanner(banner);
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Asks the host to remove its banner ad on the UI thread, under the same IS_USE_ADMOB and host
     * checks.
     */
    @JavascriptInterface
    public void closeBanner() {
        try {
            if (!SwingVariable.IS_USE_ADMOB)
                return;

            if (webViewContext instanceof BaseMainActivity) {
                ((BaseMainActivity)webViewContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseMainActivity mainActivity = (BaseMainActivity)webViewContext;
                        mainActivity.closeBanner();
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Checks biometric availability and then shows a prompt, reporting {"result":...} inside
     * single quotes to callBackInterfaceByApp('isBiometricAuth', ...). Without either premium flag
     * it returns with no reply.
     */
    @JavascriptInterface
    public void isBiometricAuth() {
        try {
            if (!SwingVariable.IS_PREMIUM_EXT_BIOM && !SwingVariable.IS_PREMIUM_EXTENSION)
                return;

            BiometricManager biometricManager = BiometricManager.from(webViewContext);
            // BIOMETRIC_WEAK accepts weak and strong biometrics; any non-success code other than
            // the three mapped below, for example BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED, is
            // reported as UNKNOWN.
            int canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);

            if (canAuthenticate != BiometricManager.BIOMETRIC_SUCCESS) {
                String reason = "UNKNOWN";
                switch (canAuthenticate) {
                    case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                        reason = "NONE_ENROLLED";
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                        reason = "NO_HARDWARE";
                        break;
                    case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                        reason = "HW_UNAVAILABLE";
                        break;
                }

                JSONObject rJsonObj = new JSONObject();
                rJsonObj.put("result", false);
                rJsonObj.put("reason", reason);

                final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                        rJsonObj.toString() + "')";
                webView.post(()-> webView.evaluateJavascript(callBack, null));
                return;
            }

            // Activity가 FragmentActivity가 아닌 경우 처리
            if (!(webViewContext instanceof FragmentActivity)) {
                // BiometricPrompt needs a FragmentActivity host, so any other context is answered
                // with ACTIVITY_NOT_SUPPORTED.
                JSONObject rJsonObj = new JSONObject();
                rJsonObj.put("result", false);
                rJsonObj.put("reason", "ACTIVITY_NOT_SUPPORTED");

                final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                        rJsonObj.toString() + "')";
                webView.post(()-> webView.evaluateJavascript(callBack, null));
                return;
            }

            FragmentActivity activity = (FragmentActivity) webViewContext;
            // The prompt is built and shown on the UI thread, its callbacks run on the main
            // executor, and each outcome posts its own reply to the page.
            activity.runOnUiThread(() -> {
                Executor executor = ContextCompat.getMainExecutor(webViewContext);
                BiometricPrompt biometricPrompt = new BiometricPrompt(activity,
                        executor,
                        new BiometricPrompt.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                                super.onAuthenticationSucceeded(result);
                                try {
                                    JSONObject rJsonObj = new JSONObject();
                                    rJsonObj.put("result", true);

                                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                                            rJsonObj.toString() + "')";
                                    webView.post(()-> webView.evaluateJavascript(callBack, null));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAuthenticationError(int errorCode, CharSequence errString) {
                                // Cancelling through the negative button also ends up here;
                                // errString and errorCode come from the platform and are passed
                                // through unchanged.
                                super.onAuthenticationError(errorCode, errString);
                                try {
                                    JSONObject rJsonObj = new JSONObject();
                                    rJsonObj.put("result", false);
                                    rJsonObj.put("reason", errString.toString());
                                    rJsonObj.put("errorCode", errorCode);

                                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                                            rJsonObj.toString() + "')";
                                    webView.post(()-> webView.evaluateJavascript(callBack, null));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Called for a biometric that was read but not recognised while the
                            // prompt stays open, so the page can receive AUTH_FAILED one or more
                            // times before a final success or error.
                            @Override
                            public void onAuthenticationFailed() {
                                super.onAuthenticationFailed();
                                try {
                                    JSONObject rJsonObj = new JSONObject();
                                    rJsonObj.put("result", false);
                                    rJsonObj.put("reason", "AUTH_FAILED");

                                    final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                                            rJsonObj.toString() + "')";
                                    webView.post(()-> webView.evaluateJavascript(callBack, null));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // A negative button text is required when only biometrics are allowed; build()
                // throws without it.
                BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                        .setTitle("생체 인증")
                        .setSubtitle("생체 정보를 사용하여 인증해주세요")
                        .setNegativeButtonText("취소")
                        .build();

                biometricPrompt.authenticate(promptInfo);
            });

        } catch (Exception ex) {
            // Any exception before the prompt appears is reported with its message as reason; a
            // null message makes put drop the reason key.
            try {
                JSONObject rJsonObj = new JSONObject();
                rJsonObj.put("result", false);
                rJsonObj.put("reason", ex.getMessage());

                final String callBack = "swingWebViewPlugin.callBackInterfaceByApp('isBiometricAuth','" +
                        rJsonObj.toString() + "')";
                webView.post(()-> webView.evaluateJavascript(callBack, null));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 바코드/QR코드 스캔
     * @param optionsJson 스캔 옵션 JSON
     * {"type":"all|qr|barcode","title":"스캔","beepOnScan":true,"vibrateOnScan":true}
     */
    @JavascriptInterface
    public void scanCode(String optionsJson) {
        // Parses options with defaults (type "all", beep and vibrate on) and starts the scanner
        // activity, looked up by class name, for result with request code 9010; the scan outcome
        // is delivered later through onScanResult. When the class cannot be loaded, the page gets
        // {success:false, error} on callbackStore['scanCode'] at once.
        try {
            JSONObject options = new JSONObject(optionsJson);
            final String type = options.optString("type", "all");
            final String title = options.optString("title", "코드 스캔");
            final boolean beepOnScan = options.optBoolean("beepOnScan", true);
            final boolean vibrateOnScan = options.optBoolean("vibrateOnScan", true);

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // 스캐너 Activity 시작
                        Intent intent = new Intent(webViewContext, Class.forName("com.syrorex.webapp.activity.ScannerActivity"));
                        intent.putExtra("type", type);
                        intent.putExtra("title", title);
                        intent.putExtra("beepOnScan", beepOnScan);
                        intent.putExtra("vibrateOnScan", vibrateOnScan);

                        // A host that is not an Activity starts nothing and sends no reply.
                        if (webViewContext instanceof android.app.Activity) {
                            ((android.app.Activity) webViewContext).startActivityForResult(intent, 9010);
                        }
                    } catch (ClassNotFoundException e) {
                        // 스캐너 Activity가 없는 경우
                        JSONObject result = new JSONObject();
                        try {
                            result.put("success", false);
                            result.put("error", "Scanner feature not available. Please enable scanner plugin.");
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        webView.post(()-> webView.evaluateJavascript(
                            "swingWebViewPlugin.callbackStore['scanCode'](" + result.toString() + ")", null));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * QR코드 생성 및 표시
     * @param optionsJson QR코드 옵션 JSON
     * {"data":"https://example.com","size":250,"title":"제목","closeButtonText":"닫기"}
     */
    @JavascriptInterface
    public void showQRCode(String optionsJson) {
        // Reads data, size in dp (default 250), an optional title (null when absent) and a close
        // label, then builds the overlay on the UI thread; empty data is only logged and the page
        // gets no reply.
        try {
            JSONObject options = new JSONObject(optionsJson);
            final String data = options.optString("data", "");
            final int size = options.optInt("size", 250);
            final String title = options.optString("title", null);
            final String closeButtonText = options.optString("closeButtonText", "닫기");

            android.util.Log.d("SwingJavaScriptModule", "showQRCode: data=" + data + ", size=" + size + ", title=" + title);

            if (data == null || data.isEmpty()) {
                android.util.Log.e("SwingJavaScriptModule", "QR code data is empty");
                return;
            }

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showQRCodeOverlay(data, size, title, closeButtonText);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dimmed full-screen layer holding a white card with a close icon, optional title,
     * the QR image and a close button, and attaches it to the activity's content view. The close
     * icon, the close button and a tap on the dimmed area all call removeQROverlay.
     */
    public final void showQRCodeOverlay(String data, int size, String title, String closeButtonText) {
        try {
            Activity activity = SwingSingleton.getInstance().getWebActivity();
            if (activity == null) return;

            // 기존 QR 오버레이가 있으면 제거
            if (currentQRView != null) {
                // The previous overlay is removed at once, without fading, so two QR overlays
                // never stack.
                ViewGroup parent = (ViewGroup) currentQRView.getParent();
                if (parent != null) {
                    parent.removeView(currentQRView);
                }
                currentQRView = null;
            }

            // 배경 오버레이 (터치 시 닫기)
            FrameLayout overlayRoot = new FrameLayout(activity);
            overlayRoot.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            overlayRoot.setBackgroundColor(Color.parseColor("#80000000"));
            overlayRoot.setClickable(true);
            overlayRoot.setOnClickListener(v -> removeQROverlay(overlayRoot));

            // QR 카드 컨테이너
            LinearLayout cardContainer = new LinearLayout(activity);
            cardContainer.setOrientation(LinearLayout.VERTICAL);
            cardContainer.setGravity(Gravity.CENTER);
            int cardPadding = dpToPx(24);
            cardContainer.setPadding(cardPadding, cardPadding, cardPadding, cardPadding);
            // The empty click listener makes the card consume its own taps, so only taps on the
            // dimmed area outside it close the overlay.
            cardContainer.setOnClickListener(v -> {}); // 터치 전파 방지

            // 카드 배경
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setShape(GradientDrawable.RECTANGLE);
            cardBg.setCornerRadius(dpToPx(16));
            cardBg.setColor(Color.WHITE);
            cardContainer.setBackground(cardBg);
            cardContainer.setElevation(dpToPx(8));

            // 카드 크기 설정 (QR 크기 + 80dp)
            int cardWidth = dpToPx(size + 80);
            // The card is 80 dp wider than the image, leaving room for the 24 dp padding on each
            // side; at density 2 and size 250 the image is 500 px and the card 660 px.
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
                    cardWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
            cardParams.gravity = Gravity.CENTER;
            cardContainer.setLayoutParams(cardParams);

            // 상단 (닫기 버튼)
            FrameLayout headerLayout = new FrameLayout(activity);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            headerLayout.setLayoutParams(headerParams);

            ImageButton closeBtn = new ImageButton(activity);
            closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeBtn.setBackgroundColor(Color.TRANSPARENT);
            closeBtn.setOnClickListener(v -> removeQROverlay(overlayRoot));
            FrameLayout.LayoutParams closeBtnParams = new FrameLayout.LayoutParams(dpToPx(32), dpToPx(32));
            closeBtnParams.gravity = Gravity.END | Gravity.TOP;
            closeBtn.setLayoutParams(closeBtnParams);
            headerLayout.addView(closeBtn);

            cardContainer.addView(headerLayout);

            // 제목 (있는 경우)
            if (title != null && !title.isEmpty()) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(Color.parseColor("#333333"));
                titleView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                titleParams.bottomMargin = dpToPx(16);
                titleView.setLayoutParams(titleParams);
                cardContainer.addView(titleView);
            }

            // QR 코드 이미지 생성
            ImageView qrImageView = new ImageView(activity);
            int imageSizePx = dpToPx(size);
            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSizePx, imageSizePx);
            qrImageView.setLayoutParams(imageParams);
            qrImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // QRCode 라이브러리가 있다면 사용, 없다면 기본 구현 사용
            Bitmap qrBitmap = generateQRCodeBitmap(data, imageSizePx);
            // A null bitmap means both generators failed; the image keeps its size as a grey box
            // with an error note added above it.
            if (qrBitmap != null) {
                qrImageView.setImageBitmap(qrBitmap);
                android.util.Log.d("SwingJavaScriptModule", "QR code bitmap created successfully");
            } else {
                // QR 생성 실패 시 에러 표시
                qrImageView.setBackgroundColor(Color.LTGRAY);
                TextView errorText = new TextView(activity);
                errorText.setText("QR 코드 생성 실패\n데이터가 너무 길 수 있습니다.");
                errorText.setTextColor(Color.RED);
                errorText.setGravity(Gravity.CENTER);
                errorText.setTextSize(12);
                cardContainer.addView(errorText);
                android.util.Log.e("SwingJavaScriptModule", "Failed to create QR code bitmap");
            }
            cardContainer.addView(qrImageView);

            // 닫기 버튼
            TextView closeText = new TextView(activity);
            closeText.setText(closeButtonText != null ? closeButtonText : "닫기");
            closeText.setTextSize(16);
            closeText.setTextColor(Color.WHITE);
            closeText.setGravity(Gravity.CENTER);
            closeText.setPadding(dpToPx(32), dpToPx(12), dpToPx(32), dpToPx(12));

            GradientDrawable btnBg = new GradientDrawable();
            btnBg.setShape(GradientDrawable.RECTANGLE);
            btnBg.setCornerRadius(dpToPx(8));
            btnBg.setColor(Color.parseColor("#4CAF50"));
            closeText.setBackground(btnBg);

            closeText.setOnClickListener(v -> removeQROverlay(overlayRoot));
            LinearLayout.LayoutParams closeTextParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            closeTextParams.topMargin = dpToPx(20);
            closeText.setLayoutParams(closeTextParams);
            cardContainer.addView(closeText);

            overlayRoot.addView(cardContainer);

            // 액티비티에 오버레이 추가
            ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            // If the content view cannot be found, the overlay is not attached but is still
            // tracked in currentQRView and animated.
            if (rootView != null) {
                rootView.addView(overlayRoot);
            }

            currentQRView = overlayRoot;

            // 페이드인 애니메이션
            overlayRoot.setAlpha(0f);
            cardContainer.setScaleX(0.8f);
            cardContainer.setScaleY(0.8f);
            overlayRoot.animate().alpha(1f).setDuration(200).start();
            cardContainer.animate().scaleX(1f).scaleY(1f)
                    .setDuration(250)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Error showing QR overlay", e);
        }
    }

    /**
     * Fades out over 150 ms and detaches at the end; currentQRView is cleared only when it still
     * refers to this overlay, so a replacement shown during the fade stays tracked.
     */
    public final void removeQROverlay(final View overlay) {
        if (overlay == null) return;

        overlay.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) {
                        parent.removeView(overlay);
                    }
                    if (currentQRView == overlay) {
                        currentQRView = null;
                    }
                })
                .start();
    }

    /**
     * Shows the code in an AlertDialog instead of an overlay, posting itself to the UI thread;
     * size is in dp and converted with the display density, so size 200 at density 3 gives a 600
     * px image. A null bitmap or any exception shows an error dialog with the same close label.
     */
    public final void showQRCodeDialog(String data, int size, String title, String closeButtonText) {
        SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // QR 코드 이미지 생성
                    int sizeInPixels = (int) (size * webViewContext.getResources().getDisplayMetrics().density);
                    Bitmap qrBitmap = generateQRCodeBitmap(data, sizeInPixels);

                    if (qrBitmap != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(webViewContext);

                        // 커스텀 레이아웃
                        LinearLayout layout = new LinearLayout(webViewContext);
                        layout.setOrientation(LinearLayout.VERTICAL);
                        layout.setGravity(Gravity.CENTER);
                        layout.setPadding(
                                (int) (20 * webViewContext.getResources().getDisplayMetrics().density),
                                (int) (20 * webViewContext.getResources().getDisplayMetrics().density),
                                (int) (20 * webViewContext.getResources().getDisplayMetrics().density),
                                (int) (20 * webViewContext.getResources().getDisplayMetrics().density)
                        );

                        // 제목 (있는 경우)
                        if (title != null && !title.isEmpty()) {
                            TextView titleView = new TextView(webViewContext);
                            titleView.setText(title);
                            titleView.setTextSize(18);
                            titleView.setTextColor(android.graphics.Color.BLACK);
                            titleView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            titleParams.bottomMargin = (int) (20 * webViewContext.getResources().getDisplayMetrics().density);
                            titleView.setLayoutParams(titleParams);
                            layout.addView(titleView);
                        }

                        // QR 코드 이미지
                        ImageView imageView = new ImageView(webViewContext);
                        imageView.setImageBitmap(qrBitmap);
                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                                sizeInPixels,
                                sizeInPixels
                        );
                        imageView.setLayoutParams(imageParams);
                        layout.addView(imageView);

                        builder.setView(layout);
                        builder.setPositiveButton(closeButtonText, null);

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else {
                        // QR 코드 생성 실패
                        AlertDialog.Builder builder = new AlertDialog.Builder(webViewContext);
                        builder.setTitle("오류");
                        builder.setMessage("QR코드 생성에 실패했습니다.");
                        builder.setPositiveButton(closeButtonText, null);
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // 에러 발생 시 기본 메시지 표시
                    AlertDialog.Builder builder = new AlertDialog.Builder(webViewContext);
                    builder.setTitle("오류");
                    builder.setMessage("QR코드 생성 중 오류가 발생했습니다.");
                    builder.setPositiveButton(closeButtonText, null);
                    builder.show();
                }
            }
        });
    }

    /**
     * Tries ZXing first and falls back to the built-in generator when ZXing returns null; the
     * result is a bitmap for the given pixel size, or null when both fail.
     */
    public final Bitmap generateQRCodeBitmap(String data, int size) {
        // 먼저 ZXing 라이브러리 시도
        Bitmap zxingBitmap = generateQRCodeWithZXing(data, size);
        if (zxingBitmap != null) {
            return zxingBitmap;
        }

        // ZXing 실패 시 내장 QR 생성기 사용
        android.util.Log.d("SwingJavaScriptModule", "Using built-in QR code generator");
        return generateQRCodeBuiltIn(data, size);
    }

    /**
     * Calls MultiFormatWriter.encode(data, QR_CODE, size, size) through reflection so ZXing is
     * only needed at runtime, then copies the BitMatrix into an RGB_565 bitmap one pixel at a
     * time, true being black. A missing library or any other failure, such as data too long to
     * encode, returns null so the caller can fall back.
     */
    public final Bitmap generateQRCodeWithZXing(String data, int size) {
        try {
            // ZXing 라이브러리 동적 로드 시도
            Class<?> multiFormatWriterClass = Class.forName("com.google.zxing.MultiFormatWriter");
            Class<?> barcodeFormatClass = Class.forName("com.google.zxing.BarcodeFormat");
            Class<?> bitMatrixClass = Class.forName("com.google.zxing.common.BitMatrix");

            // MultiFormatWriter 인스턴스 생성
            Object writer = multiFormatWriterClass.newInstance();

            // QR_CODE 포맷
            Object qrCodeFormat = barcodeFormatClass.getField("QR_CODE").get(null);

            // encode 메서드 호출
            Method encodeMethod = multiFormatWriterClass.getMethod("encode",
                    String.class, barcodeFormatClass, int.class, int.class);
            Object bitMatrix = encodeMethod.invoke(writer, data, qrCodeFormat, size, size);

            // BitMatrix 정보 조회
            Method getWidth = bitMatrixClass.getMethod("getWidth");
            Method getHeight = bitMatrixClass.getMethod("getHeight");
            Method get = bitMatrixClass.getMethod("get", int.class, int.class);

            int width = (Integer) getWidth.invoke(bitMatrix);
            int height = (Integer) getHeight.invoke(bitMatrix);

            // Bitmap 생성
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    boolean pixel = (Boolean) get.invoke(bitMatrix, x, y);
                    bitmap.setPixel(x, y, pixel ? Color.BLACK : Color.WHITE);
                }
            }

            return bitmap;

        } catch (ClassNotFoundException e) {
            android.util.Log.d("SwingJavaScriptModule", "ZXing library not found, using built-in generator");
            return null;  // ZXing 없으면 null 반환하여 내장 생성기 사용
        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Failed to generate QR code with ZXing", e);
            return null;
        }
    }

    /**
     * 기본 내장 QR 코드 생성기
     * 외부 라이브러리 없이 간단한 QR 코드 생성
     */
    public final Bitmap generateQRCodeBuiltIn(String data, int size) {
        // Gives every module a whole number of pixels: moduleSize = size / modules, rounded down.
        // For a 25-module grid and size 520, modules are 20 px, the drawn image is 500 px, and
        // createScaledBitmap stretches it to 520 without filtering so edges stay hard; if size is
        // below the module count, moduleSize is 0, createBitmap rejects the zero size, and null is
        // returned.
        try {
            // QRCodeGenerator 클래스를 사용하여 QR 코드 생성
            QRCodeGenerator generator = new QRCodeGenerator();
            boolean[][] qrMatrix = generator.encode(data);

            if (qrMatrix == null) {
                android.util.Log.e("SwingJavaScriptModule", "Failed to encode QR code data");
                return null;
            }

            // 모듈 크기 계산
            int qrModules = qrMatrix.length;
            int moduleSize = size / qrModules;
            int imageSize = moduleSize * qrModules;

            // Bitmap 생성
            Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.RGB_565);

            // QR 코드 그리기
            for (int row = 0; row < qrModules; row++) {
                for (int col = 0; col < qrModules; col++) {
                    // 모듈 색상 결정
                    int color = qrMatrix[row][col] ? Color.BLACK : Color.WHITE;

                    // 모듈 그리기 (여러 픽셀로 확대)
                    for (int dy = 0; dy < moduleSize; dy++) {
                        for (int dx = 0; dx < moduleSize; dx++) {
                            int x = col * moduleSize + dx;
                            int y = row * moduleSize + dy;
                            bitmap.setPixel(x, y, color);
                        }
                    }
                }
            }

            // 원하는 크기로 스케일링
            if (imageSize != size) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size, size, false);
                // createScaledBitmap only hands back the same object when the sizes already match,
                // which this branch excludes, so recycling the original leaves the returned copy
                // intact.
                bitmap.recycle();
                return scaledBitmap;
            }

            return bitmap;

        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Failed to generate QR code with built-in generator", e);
            return null;
        }
    }

    /**
     * 간단한 QR 코드 생성기 클래스 (Version 1-7)
     */
    public static class QRCodeGenerator {
        /**
         * getVersion picks the smallest version whose entry is at least the byte length; index 0
         * is never read because its loop starts at 1.
         */
        public static final int[] VERSION_CAPACITY = {0, 17, 32, 53, 78, 106, 134, 154}; // 해당 버전의 최대 byte 모드 데이터 용량

        public static final int[] ALPHANUMERIC_TABLE = {36, 37, 38, 39, 40, 41, 42, 43, 44, 45};

        /**
         * Private, yet the enclosing class can still construct it, as generateQRCodeBuiltIn does.
         */
        private QRCodeGenerator() {}

        /**
         * Encodes the UTF-8 bytes of data into a square grid where true is dark: picks a version,
         * draws the finder, timing and alignment patterns and a fixed dark cell, lays out the
         * encoded bytes, applies the mask and writes the format bits. placeData and applyMask
         * consult isReserved to leave the finder, timing and format cells alone. Hangul syllables
         * take 3 bytes each in UTF-8, so six of them (18 bytes) need version 2; more bytes than
         * the last VERSION_CAPACITY entry return null.
         */
        public boolean[][] encode(String data) {
            byte[] bytes = data.getBytes(java.nio.charset.StandardCharsets.UTF_8);

            // 적절한 버전 결정
            int version = getVersion(bytes.length);
            if (version < 0) {
                android.util.Log.e("QRCodeGenerator", "Data too long for QR code: " + bytes.length + " bytes");
                return null;
            }

            // Version 2, for example, gives a 25 by 25 grid.
            int size = getSize(version);
            boolean[][] matrix = new boolean[size][size];

            // 기본 패턴 그리기
            drawFinderPattern(matrix, 0, 0);  // 왼쪽 위
            drawFinderPattern(matrix, size - 7, 0);  // 오른쪽 위
            drawFinderPattern(matrix, 0, size - 7);  // 왼쪽 아래

            // 타이밍 패턴
            drawTimingPatterns(matrix, size);

            // 정렬 패턴 (version 2 이상)
            if (version >= 2) {
                int alignPos = getAlignmentPosition(version);
                drawAlignmentPattern(matrix, alignPos, alignPos);
            }

            // 형식 정보 영역 예약
            reserveFormatArea(matrix, size);

            // 데이터 인코딩
            byte[] encodedData = encodeData(bytes, version);

            // 데이터 배치
            placeData(matrix, encodedData, size);

            // 마스크 패턴 적용 (간단한 패턴 0 사용)
            applyMask(matrix, size);

            // 형식 정보 추가
            addFormatInfo(matrix, size);

            return matrix;
        }

        /**
         * 18 bytes exceeds version 1's entry of 17 and fits version 2's 32, so 2 is returned; 155
         * bytes or more fit no entry and give -1.
         */
        public final int getVersion(int dataLength) {
            for (int v = 1; v <= 7; v++) {
                if (dataLength <= VERSION_CAPACITY[v]) {
                    return v;
                }
            }
            return -1;
        }

        /**
         * Adds 4 modules per version to a 17-module base: version 1 is 21 wide and version 7 is
         * 45.
         */
        public final int getSize(int version) {
            return version * 4 + 17;
        }

        /**
         * startX is the column and startY the row of the top-left corner. Draws a 7 by 7 square
         * with a dark outer ring, a light ring and a dark 3 by 3 centre, then a one-module light
         * separator on the sides that lie inside the grid: for the top-right finder at startX =
         * size-7, column startX+7 equals size and is skipped, so the separator goes on column
         * startX-1, and at startX or startY 0 the left or top side is skipped.
         */
        public final void drawFinderPattern(boolean[][] matrix, int startX, int startY) {
            // 7x7 파인더 패턴
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    boolean black = (y == 0 || y == 6 || x == 0 || x == 6 ||
                            (y >= 2 && y <= 4 && x >= 2 && x <= 4));
                    matrix[startY + y][startX + x] = black;
                }
            }

            // 분리 패턴 (흰색 테두리)
            for (int i = 0; i < 8; i++) {
                if (startX + 7 < matrix.length && startY + i < matrix.length)
                    matrix[startY + i][startX + 7] = false;
                if (startY + 7 < matrix.length && startX + i < matrix.length)
                    matrix[startY + 7][startX + i] = false;
                if (startX > 0 && startY + i < matrix.length)
                    matrix[startY + i][startX - 1] = false;
                if (startY > 0 && startX + i < matrix.length)
                    matrix[startY - 1][startX + i] = false;
            }
        }

        /**
         * Alternates dark and light along row 6 and column 6 from index 8 to size-9, even indices
         * dark, so index 8 is dark and 9 light; the finders and separators own the cells outside
         * that range.
         */
        public final void drawTimingPatterns(boolean[][] matrix, int size) {
            for (int i = 8; i < size - 8; i++) {
                boolean black = (i % 2 == 0);
                matrix[6][i] = black;  // 수평
                matrix[i][6] = black;  // 수직
            }
        }

        /**
         * Returns one centre coordinate per version and encode uses it for both row and column, so
         * a single alignment pattern is drawn; version 2 puts its centre at row 18, column 18 of
         * the 25 by 25 grid.
         */
        public final int getAlignmentPosition(int version) {
            // Version 2-7의 정렬 패턴 위치
            int[] positions = {0, 0, 18, 22, 26, 30, 34, 38};
            return positions[version];
        }

        /**
         * 5 by 5 block with a dark outer ring, a light inner ring and a dark centre; cells that
         * would fall outside the grid are skipped.
         */
        public final void drawAlignmentPattern(boolean[][] matrix, int centerX, int centerY) {
            // 5x5 정렬 패턴
            for (int y = -2; y <= 2; y++) {
                for (int x = -2; x <= 2; x++) {
                    boolean black = (Math.abs(x) == 2 || Math.abs(y) == 2 || (x == 0 && y == 0));
                    if (centerY + y >= 0 && centerY + y < matrix.length &&
                            centerX + x >= 0 && centerX + x < matrix.length) {
                        matrix[centerY + y][centerX + x] = black;
                    }
                }
            }
        }

        /**
         * Sets the single dark cell at row size-8, column 8, which is row 13 in a 21 by 21 grid.
         */
        public final void reserveFormatArea(boolean[][] matrix, int size) {
            // 하단 왼쪽
            matrix[size - 8][8] = true;  // Dark module

            // 나머지는 addFormatInfo에서 처리
        }

        /**
         * Fills a buffer of exactly getDataCapacity(version) bytes, most significant bit first: a
         * 4-bit mode value 0x4, an 8-bit length, the data bytes, up to four zero bits, zero bits
         * to the next byte boundary, then pad bytes alternating 0xEC and 0x11. For 3 bytes in
         * version 1 that is 4 + 8 + 24 + 4 = 40 bits, so bytes 5 to 18 are padding starting with
         * 0xEC.
         */
        public final byte[] encodeData(byte[] data, int version) {
            // 간단한 byte 모드 인코딩
            // Mode indicator (4 bits): 0100 for byte mode
            // Character count (8 bits)
            // Data
            // Terminator
            // Padding

            int capacity = getDataCapacity(version);
            byte[] encoded = new byte[capacity];
            int bitIndex = 0;

            // Mode indicator (byte mode)
            bitIndex = writeBits(encoded, bitIndex, 0x4, 4);

            // Character count
            bitIndex = writeBits(encoded, bitIndex, data.length, 8);

            // Data
            for (byte b : data) {
                bitIndex = writeBits(encoded, bitIndex, b & 0xFF, 8);
            }

            // Terminator (최대 4 bits)
            int terminatorBits = Math.min(4, capacity * 8 - bitIndex);
            // Zero bits need no write: writeBits only ORs in ones and the new array starts all
            // zero, so these calls just advance bitIndex.
            bitIndex = writeBits(encoded, bitIndex, 0, terminatorBits);

            // Padding to byte boundary
            while (bitIndex % 8 != 0) {
                bitIndex = writeBits(encoded, bitIndex, 0, 1);
            }

            // Pad bytes
            int byteIndex = bitIndex / 8;
            boolean alternate = false;
            while (byteIndex < capacity) {
                encoded[byteIndex++] = (byte) (alternate ? 0x11 : 0xEC);
                alternate = !alternate;
            }

            return encoded;
        }

        /**
         * Each entry is two bytes larger than the matching VERSION_CAPACITY entry, which leaves
         * room for the 12 header bits and 4 terminator bits; 17 bytes in version 1 use 12 + 136 +
         * 4 = 152 bits, exactly 19 bytes.
         */
        public final int getDataCapacity(int version) {
            // Version별 데이터 용량
            int[] capacities = {0, 19, 34, 55, 80, 108, 136, 156};
            return capacities[version];
        }

        /**
         * Writes the low numBits of value starting at bit startBit, most significant first, where
         * buffer bit 0 is the top bit of byte 0, and returns the next free bit index; writing 0x4
         * in 4 bits at 0 sets buffer bit 1, so byte 0 becomes 0x40. Bits past the end of the
         * buffer are not stored but still counted.
         */
        public final int writeBits(byte[] data, int startBit, int value, int numBits) {
            int bitIndex = startBit;
            for (int i = numBits - 1; i >= 0; i--) {
                int byteIndex = bitIndex / 8;
                int bitPosition = 7 - (bitIndex % 8);

                if (byteIndex < data.length && ((value >> i) & 1) == 1) {
                    data[byteIndex] |= (1 << bitPosition);
                }
                bitIndex++;
            }
            return bitIndex;
        }

        /**
         * Walks two-column strips from the right edge, alternating upward and downward, and in
         * each row fills the right column before the left. Cells marked by isReserved, and all
         * cells once the data runs out, are left as they were; each byte is consumed most
         * significant bit first. In a 21 by 21 grid the strips start at columns 20, 18, ..., 8,
         * then 5, 3 and 1.
         */
        public final void placeData(boolean[][] matrix, byte[] data, int size) {
            int dataIndex = 0;
            int bitIndex = 0;
            int direction = -1;
            int startY = size - 1;

            for (int col = size - 1; col > 0; col -= 2) {
                // Stepping col here also shifts every later strip by one, which is why the strips
                // after the timing column start on odd columns.
                if (col == 6) col--; // Skip vertical timing pattern

                for (int i = 0; i < size; i++) {
                    int row = direction == -1 ? startY - i : startY + i;
                    if (row < 0 || row >= size) continue;

                    for (int colOffset = 0; colOffset < 2; colOffset++) {
                        int x = col - colOffset;

                        // 기능 패턴 영역 및 데이터 끝 스킵
                        if (x < 0 || isReserved(x, row, size) || dataIndex >= data.length) continue;

                        // 데이터 비트 배치
                        int bitPos = 7 - bitIndex;
                        boolean bit = ((data[dataIndex] >> bitPos) & 1) == 1;
                        matrix[row][x] = bit;
                        if (++bitIndex == 8) {
                            bitIndex = 0;
                            dataIndex++;
                        }
                    }
                }
                direction = -direction;
                startY = direction == -1 ? size - 1 : 0;
            }
        }

        /**
         * x is the column and y the row. Marks the 9 by 9 top-left block, the 8-wide top-right and
         * 8-tall bottom-left blocks, row 6 and column 6, and the dark cell at column 8, row
         * size-8; for size 21, column 13 of row 0 is reserved and column 12 is not.
         */
        public final boolean isReserved(int x, int y, int size) {
            // 파인더 패턴 영역
            if ((x < 9 && y < 9) || (x >= size - 8 && y < 9) || (x < 9 && y >= size - 8))
                return true;

            // 타이밍 패턴
            if (x == 6 || y == 6) return true;

            // 형식 정보 영역
            if (x == 8 && y == size - 8) return true;

            return false;
        }

        /**
         * Inverts every unreserved cell whose row plus column is even, so in a 21 by 21 grid the
         * cell at column 10, row 0 flips and the one at column 9 does not; running it twice
         * restores the grid.
         */
        public final void applyMask(boolean[][] matrix, int size) {
            // 마스크 패턴 0: (row + col) % 2 == 0
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (!isReserved(x, y, size) && (y + x) % 2 == 0) {
                        matrix[y][x] = !matrix[y][x];
                    }
                }
            }
        }

        /**
         * Writes bits of formatInfo from bit 14 downward in four runs: bits 14 to 7 along row 8 at
         * columns 0 to 5, 7 and 8, skipping timing column 6; bits 6 to 1 up column 8 at rows 8, 7,
         * 5, 4, 3 and 2; bits 14 to 7 up column 8 from the bottom row; and bits 6 to 0 along row 8
         * in the last seven columns.
         */
        public final void addFormatInfo(boolean[][] matrix, int size) {
            // 형식 정보 비트
            int formatInfo = 0x77C4;

            // 비트를 두 곳에 배치
            int[] pos1 = {0, 1, 2, 3, 4, 5, 7, 8};  // 왼쪽 위
            for (int i = 0; i < 8; i++) {
                boolean bit = ((formatInfo >> (14 - i)) & 1) == 1;
                if (pos1[i] < 6)
                    matrix[8][pos1[i]] = bit;
                else if (pos1[i] == 7)
                    matrix[8][7] = bit;
                else
                    matrix[8][8] = bit;
            }
            for (int i = 0; i < 7; i++) {
                boolean bit = ((formatInfo >> (6 - i)) & 1) == 1;
                if (i < 6)
                    matrix[pos1[7 - i]][8] = bit;
            }

            // 오른쪽 위 & 왼쪽 아래
            for (int i = 0; i < 8; i++) {
                boolean bit = ((formatInfo >> (14 - i)) & 1) == 1;
                matrix[size - 1 - i][8] = bit;
            }
            for (int i = 0; i < 7; i++) {
                boolean bit = ((formatInfo >> (6 - i)) & 1) == 1;
                matrix[8][size - 7 + i] = bit;
            }
        }
    }

    /**
     * 플로팅 메뉴 표시
     * @param optionsJson 메뉴 옵션 JSON
     */
    @JavascriptInterface
    public void showFloatingMenu(String optionsJson) {
        // The JSON is parsed on the bridge thread, so malformed input fails before anything is
        // scheduled; on the UI thread any shown menu is removed, a new FloatingMenuView is
        // configured, sized to fill the content view, and its item clicks are routed to
        // onFloatingMenuItemClick.
        try {
            JSONObject options = new JSONObject(optionsJson);

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                try {
                    // 기존 메뉴가 있으면 제거
                    hideFloatingMenuInternal();

                    Activity activity = SwingSingleton.getInstance().getWebActivity();
                    if (activity != null) {
                        ViewGroup rootView = activity.findViewById(android.R.id.content);
                        floatingMenuView = new FloatingMenuView(webViewContext);
                        floatingMenuView.configure(options);
                        floatingMenuView.setOnItemClickListener((id, label, index) -> onFloatingMenuItemClick(id, label, index));
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        rootView.addView(floatingMenuView, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches the menu and forgets it; a menu object that is not attached to a parent stays in
     * the field.
     */
    public final void hideFloatingMenuInternal() {
        if (floatingMenuView != null && floatingMenuView.getParent() != null) {
            ((ViewGroup) floatingMenuView.getParent()).removeView(floatingMenuView);
            floatingMenuView = null;
        }
    }

    /**
     * 플로팅 메뉴 숨기기
     */
    @JavascriptInterface
    public void hideFloatingMenu() {
        // Removing a view has to happen on the UI thread, so the work is posted to the
        // SwingSingleton web activity.
        try {
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> hideFloatingMenuInternal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {id, label, index} to callbackStore['floatingMenu'] only when the page has registered
     * that callback, so clicks before registration are dropped without a script error.
     */
    public void onFloatingMenuItemClick(String id, String label, int index) {
        try {
            JSONObject result = new JSONObject();
            result.put("id", id);
            result.put("label", label);
            result.put("index", index);

            webView.post(() -> webView.evaluateJavascript(
                "if(swingWebViewPlugin.callbackStore['floatingMenu']) " +
                "swingWebViewPlugin.callbackStore['floatingMenu'](" + result.toString() + ")", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 이미지 뷰어
     * @param optionsJson 이미지 옵션 JSON
     * {"images":["url1","url2"],"startIndex":0,"zoomEnabled":true}
     */
    @JavascriptInterface
    public void showImageViewer(String optionsJson) {
        try {
            JSONObject options = new JSONObject(optionsJson);

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                try {
                    // ImageViewer Activity가 없으면 간단한 이미지 보기 Intent 사용
                    Intent intent = new Intent(webViewContext,
                        Class.forName("com.syrorex.webapp.activity.ImageViewerActivity"));
                    intent.putExtra("options", optionsJson);
                    if (webViewContext instanceof Activity) {
                        ((Activity) webViewContext).startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    // ImageViewerActivity가 없는 경우
                    // 기본 Intent로 이미지 보기 (첫 번째 이미지만)
                    try {
                        JSONArray images = options.optJSONArray("images");
                        if (images != null && images.length() > 0) {
                            String imageUrl = images.getString(0);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(imageUrl), "image/*");
                            if (webViewContext instanceof Activity) {
                                ((Activity) webViewContext).startActivity(intent);
                            }
                        }
                    } catch (Exception ex) {
                        Toast.makeText(webViewContext, "Image viewer feature requires plugin",
                                     Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PDF 뷰어
     * @param optionsJson PDF 옵션 JSON
     * {"url":"pdf_url","title":"제목","showToolbar":true}
     */
    @JavascriptInterface
    public void showPDFViewer(String optionsJson) {
        // Same pattern as showImageViewer: a PDFViewerActivity receives the raw options, otherwise
        // url is offered to external apps through a chooser titled "Open PDF", with NO_HISTORY so
        // the chosen viewer is not kept in the activity stack after it is left.
        try {
            JSONObject options = new JSONObject(optionsJson);
            final String pdfUrl = options.optString("url", "");

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                try {
                    // PDF Viewer Activity가 있으면 사용
                    Intent intent = new Intent(webViewContext,
                        Class.forName("com.syrorex.webapp.activity.PDFViewerActivity"));
                    intent.putExtra("options", optionsJson);
                    if (webViewContext instanceof Activity) {
                        ((Activity) webViewContext).startActivity(intent);
                    }
                } catch (ClassNotFoundException e) {
                    // PDFViewerActivity가 없는 경우
                    // 외부 PDF 뷰어 앱으로 열기
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        if (webViewContext instanceof Activity) {
                            ((Activity) webViewContext).startActivity(Intent.createChooser(intent, "Open PDF"));
                        }
                    } catch (Exception ex) {
                        Toast.makeText(webViewContext, "PDF viewer feature requires plugin or external app",
                                     Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 배너 팝업
     * @param optionsJson 배너 옵션 JSON
     * {"images":["url"],"position":"top|center|bottom","height":200,"backgroundColor":"#fff",...}
     */
    @JavascriptInterface
    public void showBannerPopup(String optionsJson) {
        // Options are parsed on the bridge thread and the banner is built on the UI thread by
        // showBannerOverlay.
        try {
            JSONObject options = new JSONObject(optionsJson);
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> showBannerOverlay(options));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows one image banner over the page: a previous banner is removed at once, the image comes
     * from imageUrl or else images[0], and with neither nothing is shown and no reply is sent.
     * position "top" or "center" place it accordingly and any other value puts it 20 dp above the
     * bottom; height is in dp with a default of 200, and autoDismiss is in milliseconds where 0
     * keeps it until closed.
     */
    public final void showBannerOverlay(JSONObject options) {
        try {
            Activity activity = SwingSingleton.getInstance().getWebActivity();
            if (activity == null) return;

            // 기존 배너가 있으면 제거
            if (currentBannerView != null) {
                ViewGroup parent = (ViewGroup) currentBannerView.getParent();
                if (parent != null) parent.removeView(currentBannerView);
                currentBannerView = null;
            }

            String position = options.optString("position", "bottom");
            int height = options.optInt("height", 200);
            String bgColor = options.optString("backgroundColor", "#FFFFFF");
            boolean showCloseButton = options.optBoolean("showCloseButton", true);
            int autoDismiss = options.optInt("autoDismiss", 0);
            String imageUrl = options.optString("imageUrl", null);

            // images 배열에서 첫 번째 이미지 가져오기
            JSONArray imagesArray = options.optJSONArray("images");
            if ((imageUrl == null || imageUrl.isEmpty()) && imagesArray != null && imagesArray.length() > 0) {
                imageUrl = imagesArray.getString(0);
            }

            if (imageUrl == null || imageUrl.isEmpty()) {
                android.util.Log.e("SwingJavaScriptModule", "No image provided for banner");
                return;
            }

            // 배너 컨테이너
            FrameLayout bannerContainer = new FrameLayout(activity);
            int heightPx = dpToPx(height);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, heightPx);

            // 위치 설정
            switch (position) {
                case "top":
                    bannerParams.gravity = Gravity.TOP;
                    bannerParams.topMargin = 0;
                    break;
                case "center":
                    bannerParams.gravity = Gravity.CENTER;
                    bannerParams.leftMargin = dpToPx(16);
                    bannerParams.rightMargin = dpToPx(16);
                    break;
                case "bottom":
                default:
                    bannerParams.gravity = Gravity.BOTTOM;
                    bannerParams.bottomMargin = dpToPx(20);
                    break;
            }

            bannerContainer.setLayoutParams(bannerParams);

            // 배너 배경 (둥근 모서리)
            GradientDrawable bannerBg = new GradientDrawable();
            bannerBg.setShape(GradientDrawable.RECTANGLE);
            bannerBg.setCornerRadius(dpToPx(12));
            // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB; an unparsable
            // backgroundColor throws, the outer catch logs it, and no banner appears.
            bannerBg.setColor(Color.parseColor(bgColor));
            bannerContainer.setBackground(bannerBg);
            bannerContainer.setElevation(dpToPx(8));
            bannerContainer.setClipToOutline(true);

            // 이미지 뷰
            ImageView imageView = new ImageView(activity);
            FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imgParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Glide 동적 로딩 시도
            try {
                // Glide 클래스 동적 로드
                Class<?> glideClass = Class.forName("com.bumptech.glide.Glide");
                // Glide is driven through reflection as
                // Glide.with(activity).load(imageUrl).into(imageView); if Glide is not packaged or
                // any step fails, the banner still appears with an empty image.
                Method withMethod = glideClass.getMethod("with", Context.class);
                Object requestManager = withMethod.invoke(null, activity);

                Method loadMethod = requestManager.getClass().getMethod("load", String.class);
                Object requestBuilder = loadMethod.invoke(requestManager, imageUrl);

                Method intoMethod = requestBuilder.getClass().getMethod("into", ImageView.class);
                intoMethod.invoke(requestBuilder, imageView);
            } catch (Exception e) {
                android.util.Log.e("SwingJavaScriptModule", "Failed to load image with Glide", e);
            }

            bannerContainer.addView(imageView);

            // 닫기 버튼
            if (showCloseButton) {
                ImageButton closeBtn = new ImageButton(activity);
                closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                closeBtn.setColorFilter(Color.WHITE);
                closeBtn.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));

                GradientDrawable closeBg = new GradientDrawable();
                closeBg.setShape(GradientDrawable.OVAL);
                closeBg.setColor(Color.parseColor("#66000000"));
                closeBtn.setBackground(closeBg);

                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                        dpToPx(32), dpToPx(32));
                closeParams.gravity = Gravity.END | Gravity.TOP;
                closeParams.setMargins(0, dpToPx(8), dpToPx(8), 0);
                closeBtn.setLayoutParams(closeParams);

                closeBtn.setOnClickListener(v -> {
                    removeBannerWithAnimation(bannerContainer);
                    onPopupResult("banner", "close");
                });

                bannerContainer.addView(closeBtn);
            }

            // 액티비티에 배너 추가
            ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.addView(bannerContainer);
            }

            currentBannerView = bannerContainer;

            // 슬라이드 인 애니메이션
            bannerContainer.setTranslationY(position.equals("top") ? -heightPx : heightPx);
            // The banner starts one banner height above the screen for "top" and one height below
            // otherwise, then slides to its laid-out place in 300 ms.
            bannerContainer.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();

            // 자동 닫기
            if (autoDismiss > 0) {
                // The delayed removal holds this specific container, so it never removes a banner
                // shown later; both the close button and this timer report to
                // callbackStore['showBannerPopup'] through onPopupResult.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    removeBannerWithAnimation(bannerContainer);
                    onPopupResult("banner", "autoDismiss");
                }, autoDismiss);
            }

        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Error showing banner overlay", e);
        }
    }

    /**
     * Fades out while sliding 100 px down over 200 ms, then detaches; currentBannerView is cleared
     * only if it still points at this banner.
     */
    public final void removeBannerWithAnimation(final View banner) {
        if (banner == null) return;

        banner.animate()
                .alpha(0f)
                .translationY(100f)
                .setDuration(200)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) banner.getParent();
                    if (parent != null) {
                        parent.removeView(banner);
                    }
                    if (currentBannerView == banner) {
                        currentBannerView = null;
                    }
                })
                .start();
    }

    /**
     * 전체화면 팝업 (type: tour|promotion|notice)
     * promotion/notice는 이미지 + 텍스트 모달로 표시
     */
    @JavascriptInterface
    public void showFullScreen(String optionsJson) {
        // Types "promotion" and "notice" become a native modal over the page; every other type,
        // "tour" by default, starts FullScreenPopupActivity for result with request code 9020 and
        // the raw options, and a host that is not an Activity starts nothing.
        try {
            JSONObject options = new JSONObject(optionsJson);
            String modalType = options.optString("type", "tour");

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                // promotion/notice 타입은 네이티브 오버레이로 처리
                if ("promotion".equals(modalType) || "notice".equals(modalType)) {
                    showModalOverlay(options);
                } else {
                    // 그 외 타입은 Activity 기반 처리
                    Intent intent = new Intent(webViewContext,
                        com.syrorex.webapp.activity.FullScreenPopupActivity.class);
                    intent.putExtra("options", optionsJson);
                    if (webViewContext instanceof Activity) {
                        ((Activity) webViewContext).startActivityForResult(intent, 9020);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 모달 오버레이 표시 (WebView 위에 Native Overlay)
     */
    public final void showModalOverlay(JSONObject options) {
        // Builds one modal from pages[0] only: an optional image filling the space left over, an
        // optional title and description, an action button, and an optional close icon. A tap
        // outside the card reports "dismiss", the button "action" and the icon "close", each
        // through onPopupResult to callbackStore['showFullScreen'].
        try {
            Activity activity = SwingSingleton.getInstance().getWebActivity();
            if (activity == null) return;

            // 기존 모달이 있으면 제거
            if (currentModalView != null) {
                ViewGroup parent = (ViewGroup) currentModalView.getParent();
                if (parent != null) {
                    parent.removeView(currentModalView);
                }
                currentModalView = null;
            }

            // 배경 오버레이 (반투명 검은색)
            FrameLayout overlayRoot = new FrameLayout(activity);
            overlayRoot.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            overlayRoot.setBackgroundColor(Color.parseColor("#80000000"));
            overlayRoot.setClickable(true);
            overlayRoot.setOnClickListener(v -> {
                removeModalWithAnimation(overlayRoot);
                onPopupResult("fullscreen", "dismiss");
            });

            // 모달 컨테이너
            FrameLayout modalCard = new FrameLayout(activity);
            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            // The card is 85 percent of the screen width and 1.2 times that tall, both truncated:
            // a 1080 px wide screen gives 918 by 1101 px.
            int modalWidth = (int)(screenWidth * 0.85);
            int modalHeight = (int)(modalWidth * 1.2); // 높이는 너비의 1.2배
            FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(modalWidth, modalHeight);
            cardParams.gravity = Gravity.CENTER;
            modalCard.setLayoutParams(cardParams);
            modalCard.setOnClickListener(v -> {}); // 터치 이벤트 전파 방지

            // 모달 배경 (둥근 모서리)
            GradientDrawable cardBg = new GradientDrawable();
            cardBg.setShape(GradientDrawable.RECTANGLE);
            cardBg.setCornerRadius(dpToPx(16));
            cardBg.setColor(Color.WHITE);
            modalCard.setBackground(cardBg);
            modalCard.setElevation(dpToPx(12));
            modalCard.setClipToOutline(true);

            // 콘텐츠 레이아웃
            LinearLayout contentLayout = new LinearLayout(activity);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            // 이미지 로딩
            String imageUrl = null;
            JSONArray pages = options.optJSONArray("pages");
            if (pages != null && pages.length() > 0) {
                JSONObject firstPage = pages.optJSONObject(0);
                if (firstPage != null) {
                    imageUrl = firstPage.optString("image", null);
                }
            }

            if (imageUrl != null && !imageUrl.isEmpty()) {
                ImageView imageView = new ImageView(activity);
                // Height 0 with weight 1 makes the image take whatever height the text block and
                // button leave, so the card keeps its fixed size whatever the picture's
                // proportions.
                LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                imageView.setLayoutParams(imgParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Glide 동적 로딩
                try {
                    Class<?> glideClass = Class.forName("com.bumptech.glide.Glide");
                    Method withMethod = glideClass.getMethod("with", Context.class);
                    Object requestManager = withMethod.invoke(null, activity);
                    Method loadMethod = requestManager.getClass().getMethod("load", String.class);
                    Object requestBuilder = loadMethod.invoke(requestManager, imageUrl);
                    Method intoMethod = requestBuilder.getClass().getMethod("into", ImageView.class);
                    intoMethod.invoke(requestBuilder, imageView);
                } catch (Exception e) {
                    android.util.Log.e("SwingJavaScriptModule", "Failed to load image", e);
                }

                contentLayout.addView(imageView);
            }

            // 텍스트 영역
            if (pages != null && pages.length() > 0) {
                JSONObject firstPage = pages.optJSONObject(0);
                if (firstPage != null) {
                    String title = firstPage.optString("title", "");
                    String description = firstPage.optString("description", "");

                    if (!title.isEmpty() || !description.isEmpty()) {
                        LinearLayout textContainer = new LinearLayout(activity);
                        textContainer.setOrientation(LinearLayout.VERTICAL);
                        textContainer.setPadding(dpToPx(20), dpToPx(16), dpToPx(20), dpToPx(16));
                        textContainer.setBackgroundColor(Color.WHITE);

                        if (!title.isEmpty()) {
                            TextView titleView = new TextView(activity);
                            titleView.setText(title);
                            titleView.setTextSize(18);
                            titleView.setTextColor(Color.parseColor("#333333"));
                            titleView.setGravity(Gravity.CENTER);
                            textContainer.addView(titleView);
                        }

                        if (!description.isEmpty()) {
                            TextView descView = new TextView(activity);
                            descView.setText(description);
                            descView.setTextSize(14);
                            descView.setTextColor(Color.parseColor("#666666"));
                            descView.setGravity(Gravity.CENTER);
                            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            descParams.topMargin = dpToPx(8);
                            descView.setLayoutParams(descParams);
                            textContainer.addView(descView);
                        }

                        contentLayout.addView(textContainer);
                    }
                }
            }

            // 액션 버튼
            String actionButtonText = options.optString("actionButtonText", "확인");
            TextView actionBtn = new TextView(activity);
            actionBtn.setText(actionButtonText);
            actionBtn.setTextSize(16);
            actionBtn.setTextColor(Color.WHITE);
            actionBtn.setGravity(Gravity.CENTER);
            actionBtn.setPadding(dpToPx(16), dpToPx(14), dpToPx(16), dpToPx(14));
            actionBtn.setBackgroundColor(Color.parseColor("#4CAF50"));

            actionBtn.setOnClickListener(v -> {
                removeModalWithAnimation(overlayRoot);
                onPopupResult("fullscreen", "action");
            });

            contentLayout.addView(actionBtn);
            modalCard.addView(contentLayout);

            // 닫기 버튼
            if (options.optBoolean("showCloseButton", true)) {
                ImageButton closeBtn = new ImageButton(activity);
                closeBtn.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                closeBtn.setColorFilter(Color.WHITE);
                closeBtn.setPadding(dpToPx(8), dpToPx(8), dpToPx(8), dpToPx(8));

                GradientDrawable closeBg = new GradientDrawable();
                closeBg.setShape(GradientDrawable.OVAL);
                closeBg.setColor(Color.parseColor("#66000000"));
                closeBtn.setBackground(closeBg);

                FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(
                        dpToPx(36), dpToPx(36));
                closeParams.gravity = Gravity.END | Gravity.TOP;
                closeParams.setMargins(0, dpToPx(12), dpToPx(12), 0);
                closeBtn.setLayoutParams(closeParams);

                closeBtn.setOnClickListener(v -> {
                    removeModalWithAnimation(overlayRoot);
                    onPopupResult("fullscreen", "close");
                });

                modalCard.addView(closeBtn);
            }

            overlayRoot.addView(modalCard);

            // 액티비티에 모달 추가
            ViewGroup rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (rootView != null) {
                rootView.addView(overlayRoot);
            }

            currentModalView = overlayRoot;

            // 페이드 인 애니메이션
            overlayRoot.setAlpha(0f);
            modalCard.setScaleX(0.8f);
            modalCard.setScaleY(0.8f);
            overlayRoot.animate().alpha(1f).setDuration(200).start();
            modalCard.animate().scaleX(1f).scaleY(1f)
                    .setDuration(250).setInterpolator(new DecelerateInterpolator()).start();

        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Error showing modal overlay", e);
        }
    }

    /**
     * Fades out over 150 ms and then detaches; currentModalView is cleared only when it still
     * refers to this overlay, so a modal shown during the fade stays tracked.
     */
    public final void removeModalWithAnimation(final View overlay) {
        if (overlay == null) return;

        overlay.animate()
                .alpha(0f)
                .setDuration(150)
                .withEndAction(() -> {
                    ViewGroup parent = (ViewGroup) overlay.getParent();
                    if (parent != null) {
                        parent.removeView(overlay);
                    }
                    if (currentModalView == overlay) {
                        currentModalView = null;
                    }
                })
                .start();
    }

    /**
     * Type "banner" targets callbackStore['showBannerPopup'] and every other type
     * callbackStore['showFullScreen'], sending {"action":...} only when the page registered that
     * callback.
     */
    public void onPopupResult(String type, String action) {
        try {
            JSONObject result = new JSONObject();
            result.put("action", action);

            String callbackName = type.equals("banner") ? "showBannerPopup" : "showFullScreen";
            webView.post(() -> webView.evaluateJavascript(
                "if(swingWebViewPlugin.callbackStore['" + callbackName + "']) " +
                "swingWebViewPlugin.callbackStore['" + callbackName + "'](" + result.toString() + ")", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 진동
     * @param optionsJson 진동 옵션 JSON
     * {"duration":100} 또는 {"pattern":[100,50,100,50,100]}
     */
    @JavascriptInterface
    public void vibrate(String optionsJson) {
        // Uses VibratorManager's default vibrator from API 31 and the older vibrator service
        // before; on a device without a vibrator it returns silently before the options are even
        // parsed.
        try {
            Vibrator vibrator;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                VibratorManager vibratorManager =
                    (VibratorManager) webViewContext.getSystemService(Context.VIBRATOR_MANAGER_SERVICE);
                vibrator = vibratorManager.getDefaultVibrator();
            } else {
                vibrator = (Vibrator) webViewContext.getSystemService(Context.VIBRATOR_SERVICE);
            }

            if (vibrator == null || !vibrator.hasVibrator()) {
                return;
            }

            JSONObject options = new JSONObject(optionsJson);

            // A pattern alternates off and on durations in milliseconds, starting with a wait, so
            // [0,200,100,200] buzzes twice for 200 ms with 100 ms between; repeat index -1 plays
            // it once. Without a pattern, duration defaults to 200 ms.
            if (options.has("pattern")) {
                // 패턴 진동 [wait, vibrate, wait, vibrate, ...]
                JSONArray patternArray = options.getJSONArray("pattern");
                long[] pattern = new long[patternArray.length()];
                for (int i = 0; i < patternArray.length(); i++) {
                    pattern[i] = patternArray.getLong(i);
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createWaveform(pattern, -1));
                } else {
                    vibrator.vibrate(pattern, -1);
                }
            } else {
                // 단일 진동
                long duration = options.optLong("duration", 200);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(duration);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 스캔 결과를 JavaScript로 전달
     */
    public void onScanResult(boolean success, String data, String format, boolean cancelled, String error) {
        // Reports a scan outcome to callbackStore['scanCode'] and omits the null fields, so
        // onScanResult(false, null, null, true, null) sends {"success":false,"cancelled":true}.
        try {
            JSONObject result = new JSONObject();
            result.put("success", success);
            if (data != null) {
                result.put("data", data);
            }
            if (format != null) {
                result.put("format", format);
            }
            result.put("cancelled", cancelled);
            if (error != null) {
                result.put("error", error);
            }

            webView.post(() -> webView.evaluateJavascript(
                "swingWebViewPlugin.callbackStore['scanCode'](" + result.toString() + ")", null));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 커스텀 토스트 표시
     * @param optionsJson 토스트 옵션 JSON
     * {"message":"내용","duration":2000,"position":"top|center|bottom","backgroundColor":"#333333","textColor":"#FFFFFF"}
     */
    @JavascriptInterface
    public void showToast(String optionsJson) {
        // Accepts message either as a string or as a nested options object whose fields override
        // the outer duration, position and colours; {"message":{"message":"Hi","position":"top"}}
        // shows Hi at the top for the default 2000 ms.
        try {
            JSONObject options = new JSONObject(optionsJson);
            String message = "";
            int duration = options.optInt("duration", 2000);
            String position = options.optString("position", "bottom");
            String bgColor = options.optString("backgroundColor", null);
            String textColor = options.optString("textColor", null);

            // message가 옵션 객체로 전달된 경우 내부 값 사용
            Object messageObj = options.opt("message");
            if (messageObj instanceof JSONObject) {
                JSONObject innerOptions = (JSONObject) messageObj;
                message = innerOptions.optString("message", "");
                if (innerOptions.has("duration")) {
                    duration = innerOptions.optInt("duration", duration);
                }
                if (innerOptions.has("position")) {
                    position = innerOptions.optString("position", position);
                }
                if (innerOptions.has("backgroundColor") && !innerOptions.isNull("backgroundColor")) {
                    bgColor = innerOptions.optString("backgroundColor", bgColor);
                }
                if (innerOptions.has("textColor") && !innerOptions.isNull("textColor")) {
                    textColor = innerOptions.optString("textColor", textColor);
                }
            } else if (messageObj instanceof String) {
                message = (String) messageObj;
            }

            // 기본 색상
            if (bgColor == null || bgColor.equals("null") || bgColor.isEmpty()) {
                // optString turns a JSON null into the text "null", so an explicit null, an empty
                // or an absent colour all fall back here to #333333 for the background and #FFFFFF
                // for the text.
                bgColor = "#333333";
            }
            if (textColor == null || textColor.equals("null") || textColor.isEmpty()) {
                textColor = "#FFFFFF";
            }

            final String finalMessage = message;
            final int finalDuration = duration;
            final String finalPosition = position;
            final String finalBgColor = bgColor;
            final String finalTextColor = textColor;

            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomToast(finalMessage, finalDuration, finalPosition, finalBgColor, finalTextColor);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws its own pill-shaped text view rather than a system Toast, so position, colours and
     * duration take effect; it sits in a full-screen container on the decor view that is neither
     * clickable nor focusable, so touches still reach the page. Nothing tracks earlier toasts, so
     * several can be visible together.
     */
    public final void showCustomToast(String message, int duration, String position, String bgColor, String textColor) {
        try {
            Activity activity = SwingSingleton.getInstance().getWebActivity();
            if (activity == null) return;

            android.util.Log.d("SwingJavaScriptModule", "showCustomToast: position=" + position);

            // 토스트 텍스트
            TextView textView = new TextView(activity);
            textView.setText(message);
            textView.setTextColor(Color.parseColor(textColor));
            textView.setTextSize(14);
            textView.setPadding(dpToPx(24), dpToPx(14), dpToPx(24), dpToPx(14));
            textView.setGravity(Gravity.CENTER);

            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setCornerRadius(dpToPx(25));
            bg.setColor(Color.parseColor(bgColor));
            textView.setBackground(bg);
            textView.setElevation(dpToPx(6));

            // 터치를 가로채지 않는 전체 화면 컨테이너
            FrameLayout container = new FrameLayout(activity);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            container.setLayoutParams(containerParams);
            container.setClickable(false);
            container.setFocusable(false);

            // 위치 설정
            FrameLayout.LayoutParams toastParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // position is lower-cased and trimmed first, so " Top " counts as top; any value other
            // than top or center puts the toast 100 dp above the bottom.
            String pos = position.toLowerCase().trim();
            android.util.Log.d("SwingJavaScriptModule", "Toast position parsed: [" + pos + "]");
            if ("top".equals(pos)) {
                toastParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                toastParams.topMargin = dpToPx(100);
                android.util.Log.d("SwingJavaScriptModule", "Setting toast to TOP with margin 100dp");
            } else if ("center".equals(pos)) {
                toastParams.gravity = Gravity.CENTER;
                android.util.Log.d("SwingJavaScriptModule", "Setting toast to CENTER");
            } else {
                toastParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                toastParams.bottomMargin = dpToPx(100);
                android.util.Log.d("SwingJavaScriptModule", "Setting toast to BOTTOM with margin 100dp");
            }
            textView.setLayoutParams(toastParams);
            container.addView(textView);

            // An activity window's decor view is a FrameLayout subclass, which this cast relies
            // on.
            FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
            decorView.addView(container);

            // 페이드 인 후 duration 뒤 페이드 아웃하며 제거
            textView.setAlpha(0f);
            textView.animate().alpha(1f).setDuration(200).start();

            // duration is in milliseconds from now; the 200 ms fade-out then runs before the
            // container is removed.
            new Handler(Looper.getMainLooper()).postDelayed(() ->
                    textView.animate().alpha(0f).setDuration(200).withEndAction(() -> {
                        try {
                            decorView.removeView(container);
                        } catch (Exception ignored) {
                        }
                    }).start(), duration);

        } catch (Exception e) {
            e.printStackTrace();
            android.util.Log.e("SwingJavaScriptModule", "showCustomToast error", e);
            // Fallback when building the custom view fails, for example on an unparsable colour: a
            // plain short system toast with the same message.
            Toast.makeText(webViewContext, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Multiplies by display density and truncates, so 24 dp at density 2.625 is 63 px and 1 dp at
     * 0.75 is 0 px.
     */
    public final int dpToPx(int dp) {
        return (int) (dp * webViewContext.getResources().getDisplayMetrics().density);
    }

    /**
     * 키보드 숨기기
     */
    @JavascriptInterface
    public void hideKeyboard() {
        // Hides the keyboard only when some view in the host activity has focus, because the
        // window token comes from that view; otherwise it does nothing.
        try {
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)
                        webViewContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (imm != null) {
                        View view = ((Activity) webViewContext).getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 키보드 표시 상태 확인
     */
    @JavascriptInterface
    public void isKeyboardVisible() {
        // Estimates keyboard visibility from the height difference between the window's root view
        // and the content view: more than 200 px counts as visible, so a 2400 px root with a 1500
        // px content view gives true. The threshold is in pixels, not dp, and the result goes to
        // callbackStore['isKeyboardVisible'] as a bare true or false.
        try {
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 루트 뷰와 content 뷰의 높이 차이로 판단
                    View rootView = ((Activity) webViewContext).findViewById(android.R.id.content);
                    int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                    boolean isVisible = heightDiff > 200; // 200px 이상 차이나면 키보드가 표시된 것으로 판단

                    // 결과는 callback을 통해 반환
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            // JavaScript에 결과 전달
                            webView.evaluateJavascript(
                                "swingWebViewPlugin.callbackStore['isKeyboardVisible'](" + isVisible + ")",
                                null
                            );
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 위치 정보 가져오기
     * @param optionsJson 위치 옵션 JSON
     */
    @JavascriptInterface
    public void getCurrentPosition(String optionsJson) {
        // Replies once on callbackStore['getCurrentPosition']: with the last known fix when one
        // exists, however old, otherwise after a single fresh update. Only ACCESS_FINE_LOCATION is
        // checked; without it PERMISSION_DENIED is sent and nothing is requested.
        try {
            JSONObject options = new JSONObject(optionsJson);
            boolean enableHighAccuracy = options.optBoolean("enableHighAccuracy", true);

            // LocationManager 초기화
            if (locationManager == null) {
                locationManager = (LocationManager) webViewContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // 권한 체크
            if (ContextCompat.checkSelfPermission(webViewContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                sendLocationError("PERMISSION_DENIED", "Location permission not granted", null);
                return;
            }

            // Provider 선택
            String provider = enableHighAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            // enableHighAccuracy, default true, asks for GPS; when that provider is disabled the
            // network provider is used without a further check.
            if (!locationManager.isProviderEnabled(provider)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }

            // 마지막 알려진 위치 가져오기
            Location lastLocation = locationManager.getLastKnownLocation(provider);
            if (lastLocation != null) {
                sendLocationResult(lastLocation, null);
            } else {
                final String finalProvider = provider;
                // 현재 위치 요청
                SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                    try {
                        // requestSingleUpdate is issued from the UI thread, and the null looper
                        // makes its callbacks arrive on that thread's looper.
                        locationManager.requestSingleUpdate(finalProvider, new LocationListener() {
                            @Override
                            public void onLocationChanged(Location location) {
                                sendLocationResult(location, null);
                            }

                            @Override
                            public void onStatusChanged(String provider, int status, Bundle extras) {}

                            @Override
                            public void onProviderEnabled(String provider) {}

                            @Override
                            public void onProviderDisabled(String provider) {
                                sendLocationError("PROVIDER_DISABLED", "Location provider disabled", null);
                            }
                        }, null);
                    } catch (SecurityException e) {
                        sendLocationError("PERMISSION_DENIED", e.getMessage(), null);
                    }
                });
            }

        } catch (Exception e) {
            // Any other failure, including malformed options JSON, is reported with code ERROR and
            // the exception message.
            sendLocationError("ERROR", e.getMessage(), null);
        }
    }

    /**
     * 위치 변화 감지 시작
     * @param optionsJson 위치 옵션 JSON
     */
    @JavascriptInterface
    public void watchPosition(String optionsJson) {
        // Starts continuous updates for watchId with minTime 1000 ms and minDistance 1 m,
        // delivering each fix to callbackStore['watchPosition_' + watchId]. The provider follows
        // enableHighAccuracy without an enabled check; missing fine-location permission sends an
        // error to the same callback, while malformed options are only printed.
        try {
            JSONObject options = new JSONObject(optionsJson);
            String watchId = options.optString("watchId", "");
            boolean enableHighAccuracy = options.optBoolean("enableHighAccuracy", true);

            // LocationManager 초기화
            if (locationManager == null) {
                locationManager = (LocationManager) webViewContext.getSystemService(Context.LOCATION_SERVICE);
            }

            // 권한 체크
            if (ContextCompat.checkSelfPermission(webViewContext, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                sendLocationError("PERMISSION_DENIED", "Location permission not granted", watchId);
                return;
            }

            // Provider 선택
            String provider = enableHighAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;

            // LocationListener 생성
            LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    sendLocationResult(location, watchId);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}

                @Override
                public void onProviderEnabled(String provider) {}

                @Override
                public void onProviderDisabled(String provider) {}
            };

            // 리스너 저장 (같은 watchId의 이전 리스너는 요청 전에 해제)
            LocationListener previous = locationListeners.put(watchId, listener);

            // 위치 업데이트 요청
            SwingSingleton.getInstance().getWebActivity().runOnUiThread(() -> {
                try {
                    if (previous != null) locationManager.removeUpdates(previous);
                    locationManager.requestLocationUpdates(provider, 1000L, 1.0F, listener);
                } catch (SecurityException e) {
                    sendLocationError("PERMISSION_DENIED", e.getMessage(), watchId);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 위치 감시 중지
     * @param watchId 감시 ID
     */
    @JavascriptInterface
    public void clearWatch(String watchId) {
        // Unregisters and forgets the watch; an unknown watchId, or a call before any location
        // method ran, does nothing and sends no reply.
        try {
            LocationListener listener = locationListeners.get(watchId);
            if (listener != null && locationManager != null) {
                locationManager.removeUpdates(listener);
                locationListeners.remove(watchId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 위치 정보 결과 전송
     */
    public final void sendLocationResult(Location location, String watchId) {
        // Shapes the reply like the browser geolocation result: coords with latitude, longitude,
        // accuracy in metres, altitude, speed and heading taken from getBearing, plus timestamp in
        // epoch milliseconds. A null watchId targets getCurrentPosition, otherwise
        // 'watchPosition_' + watchId, for example watchPosition_7 for watchId "7".
        try {
            JSONObject result = new JSONObject();
            result.put("success", true);
            if (watchId != null) {
                result.put("watchId", watchId);
            }

            JSONObject coords = new JSONObject();
            coords.put("latitude", location.getLatitude());
            coords.put("longitude", location.getLongitude());
            coords.put("accuracy", location.getAccuracy());
            coords.put("altitude", location.getAltitude());
            coords.put("speed", location.getSpeed());
            coords.put("heading", location.getBearing());
            result.put("coords", coords);

            result.put("timestamp", location.getTime());

            String callbackName = watchId != null ? "watchPosition_" + watchId : "getCurrentPosition";
            webView.post(() -> webView.evaluateJavascript(
                "swingWebViewPlugin.callbackStore['" + callbackName + "'](" + result.toString() + ")", null));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 위치 정보 에러 전송
     */
    public final void sendLocationError(String code, String message, String watchId) {
        // Same callback naming as sendLocationResult, with success false, a code such as
        // PERMISSION_DENIED, PROVIDER_DISABLED or ERROR, and the message; a null message drops the
        // error key.
        try {
            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("error", message);
            result.put("code", code);
            if (watchId != null) {
                result.put("watchId", watchId);
            }

            String callbackName = watchId != null ? "watchPosition_" + watchId : "getCurrentPosition";
            webView.post(() -> webView.evaluateJavascript(
                "swingWebViewPlugin.callbackStore['" + callbackName + "'](" + result.toString() + ")", null));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 로컬 푸시 예약 (지정된 시간에 알림 표시)
     * @param optionsJson 옵션 JSON
     * {"id":"notification_id","title":"제목","body":"내용","scheduledTime":"2025-01-01T10:00:00.000Z","delaySeconds":0,"channelId":"default","sound":true}
     */
    @JavascriptInterface
    public void scheduleLocalPush(String optionsJson) {
        // Shows a notification now or later and replies {success, id} to
        // callbackStore['scheduleLocalPush'] when the page registered it. scheduledTime takes
        // precedence over delaySeconds, and when neither yields a future time the notification
        // shows at once, so a past scheduledTime fires immediately; a missing id becomes local_
        // plus the current milliseconds.
        android.util.Log.d("SwingJavaScriptModule", "scheduleLocalPush called: " + optionsJson);
        try {
            JSONObject options = new JSONObject(optionsJson);
            String id = options.optString("id", "local_" + System.currentTimeMillis());
            String title = options.optString("title", "");
            String body = options.optString("body", "");
            String channelId = options.optString("channelId", "default");
            boolean sound = options.optBoolean("sound", true);
            int delaySeconds = options.optInt("delaySeconds", 0);
            String scheduledTime = options.optString("scheduledTime", null);

            android.util.Log.d("SwingJavaScriptModule", "scheduleLocalPush: id=" + id + ", title=" + title + ", delaySeconds=" + delaySeconds + ", scheduledTime=" + scheduledTime);

            // Notification Channel 생성 (API 26 이상)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // The channel is created on every call with the given id; creating an existing id
                // again does not change its importance, so a channel keeps the behaviour from its
                // first creation.
                NotificationManager notificationManager =
                    (NotificationManager) webViewContext.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "Local Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT
                );
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                    android.util.Log.d("SwingJavaScriptModule", "Notification channel created: " + channelId);
                }
            }

            // 예약 시간 계산
            long triggerTime = System.currentTimeMillis();

            // scheduledTime이 있으면 우선 사용
            if (scheduledTime != null && !scheduledTime.isEmpty()) {
                try {
                    java.text.SimpleDateFormat sdf;
                    // The format is chosen by shape: a "." means fractional seconds followed by Z,
                    // read in UTC; a trailing Z means whole seconds in UTC; anything else is read
                    // in the device's default time zone. A value with "." but no trailing Z fails
                    // to parse and goes to the catch.
                    if (scheduledTime.contains(".")) {
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    } else if (scheduledTime.endsWith("Z")) {
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                        sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                    } else {
                        sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    }

                    java.util.Date scheduledDate = sdf.parse(scheduledTime);
                    if (scheduledDate != null) {
                        triggerTime = scheduledDate.getTime();
                        android.util.Log.d("SwingJavaScriptModule", "Parsed scheduledTime: " + scheduledTime + " -> " + triggerTime);
                    }
                } catch (Exception e) {
                    android.util.Log.e("SwingJavaScriptModule", "Failed to parse scheduledTime: " + scheduledTime, e);
                    // scheduledTime 파싱 실패 시 delaySeconds를 사용
                    if (delaySeconds > 0) {
                        // A parse failure falls back to delaySeconds; the 1000L keeps the
                        // multiplication in long, so 3000000 seconds becomes 3000000000 ms instead
                        // of overflowing int.
                        triggerTime = System.currentTimeMillis() + (delaySeconds * 1000L);
                    }
                }
            }
            // scheduledTime이 없으면 delaySeconds 사용
            else if (delaySeconds > 0) {
                triggerTime = System.currentTimeMillis() + (delaySeconds * 1000L);
                android.util.Log.d("SwingJavaScriptModule", "Using delaySeconds: " + delaySeconds + " -> triggerTime=" + triggerTime);
            }

            // 알림 즉시 표시 또는 AlarmManager로 예약
            long delayMs = triggerTime - System.currentTimeMillis();
            android.util.Log.d("SwingJavaScriptModule", "triggerTime=" + triggerTime + ", current=" + System.currentTimeMillis() + ", delay=" + delayMs + "ms");

            // delayMs of zero or less covers no schedule, a delay of 0 and any time already past.
            if (delayMs <= 0) {
                // 즉시 표시
                android.util.Log.d("SwingJavaScriptModule", "Showing notification immediately");
                showLocalNotification(id, title, body, channelId, sound);
            } else {
                // AlarmManager 기반 예약 (LocalPushReceiver가 표시)
                scheduleNotificationAlarm(id, title, body, channelId, sound, triggerTime);
            }

            // 성공 콜백
            JSONObject result = new JSONObject();
            // scheduleNotificationAlarm catches and logs its own exceptions, so this success reply
            // is sent whenever the options parsed.
            result.put("success", true);
            result.put("id", id);

            webView.post(() -> {
                webView.evaluateJavascript("if(swingWebViewPlugin.callbackStore['scheduleLocalPush']) swingWebViewPlugin.callbackStore['scheduleLocalPush'](" + result.toString() + ")", null);
            });

        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "scheduleLocalPush error", e);
            e.printStackTrace();
        }
    }

    /**
     * 로컬 알림 즉시 표시
     */
    public final void showLocalNotification(String id, String title, String body, String channelId, boolean sound) {
        // Posts the notification from the UI thread of the SwingSingleton web activity and returns
        // early when there is none. On Android 13 and above it starts a POST_NOTIFICATIONS request
        // with code 1001 when the permission is missing, but still posts without waiting for the
        // answer.
        android.util.Log.d("SwingJavaScriptModule", "showLocalNotification: id=" + id + ", title=" + title);

        try {
            android.app.Activity activity = SwingSingleton.getInstance().getWebActivity();
            if (activity == null) {
                android.util.Log.e("SwingJavaScriptModule", "Activity is null, cannot show notification");
                return;
            }

            activity.runOnUiThread(() -> {
                try {
                    // POST_NOTIFICATIONS 권한 확인 (Android 13+)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                            android.util.Log.w("SwingJavaScriptModule", "POST_NOTIFICATIONS permission not granted, requesting...");
                            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
                        }
                    }

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(webViewContext, channelId)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setAutoCancel(true);

                    if (!sound) {
                        builder.setSilent(true);
                    }

                    NotificationManager notificationManager =
                        (NotificationManager) webViewContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // id.hashCode() is the notification number, the same one LocalPushReceiver
                        // and cancelLocalPush use, so a repeated id replaces the earlier
                        // notification.
                        notificationManager.notify(id.hashCode(), builder.build());
                        android.util.Log.d("SwingJavaScriptModule", "Notification displayed successfully: " + id);
                    } else {
                        android.util.Log.e("SwingJavaScriptModule", "NotificationManager is null");
                    }
                } catch (Exception e) {
                    android.util.Log.e("SwingJavaScriptModule", "Error showing notification", e);
                }
            });
        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "showLocalNotification error", e);
        }
    }

    /**
     * AlarmManager를 사용하여 지정된 시간에 알림 예약
     */
    public final void scheduleNotificationAlarm(String id, String title, String body, String channelId, boolean sound, long triggerTime) {
        // The PendingIntent is identified by its action, which embeds id, together with the
        // request code id.hashCode(); cancelLocalPush rebuilds the same pair to find it.
        // FLAG_UPDATE_CURRENT makes a second schedule with the same id update the extras and
        // replace the earlier alarm, and FLAG_IMMUTABLE satisfies the mutability flag required
        // from API 31.
        try {
            android.util.Log.d("SwingJavaScriptModule", "scheduleNotificationAlarm: id=" + id + ", triggerTime=" + triggerTime + " (in " + (triggerTime - System.currentTimeMillis()) + "ms)");
            Intent intent = new Intent(webViewContext, LocalPushReceiver.class);
            intent.setAction("com.syrorex.webapp.LOCAL_PUSH_" + id);
            intent.putExtra("id", id);
            intent.putExtra("title", title);
            intent.putExtra("body", body);
            intent.putExtra("channelId", channelId);
            intent.putExtra("sound", sound);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                webViewContext,
                id.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) webViewContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Android 12+ 에서 SCHEDULE_EXACT_ALARM 권한 확인
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // Without the exact-alarm permission on API 31 and above, set() schedules an
                    // inexact alarm that the system may defer, and the method stops there.
                    if (!alarmManager.canScheduleExactAlarms()) {
                        android.util.Log.w("SwingJavaScriptModule", "Cannot schedule exact alarms, using inexact alarm");
                        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                        return;
                    }
                }

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // setExactAndAllowWhileIdle can also fire during Doze; below API 23, setExact
                    // is used instead.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                    android.util.Log.d("SwingJavaScriptModule", "Alarm scheduled with setExactAndAllowWhileIdle");
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                    android.util.Log.d("SwingJavaScriptModule", "Alarm scheduled with setExact");
                }
            } else {
                android.util.Log.e("SwingJavaScriptModule", "AlarmManager is null");
            }
        } catch (Exception e) {
            android.util.Log.e("SwingJavaScriptModule", "Failed to schedule notification alarm", e);
            e.printStackTrace();
        }
    }

    /**
     * 예약된 로컬 푸시 취소
     * @param id 알림 ID
     */
    @JavascriptInterface
    public void cancelLocalPush(String id) {
        // Intent matching ignores extras, so an intent with the same component and action and the
        // same request code finds the scheduled PendingIntent, and cancelling it removes the
        // alarm. The shown notification with the same number is also removed, and success is
        // reported to the page in every case that does not throw.
        try {
            // AlarmManager 취소
            Intent intent = new Intent(webViewContext, LocalPushReceiver.class);
            intent.setAction("com.syrorex.webapp.LOCAL_PUSH_" + id);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                webViewContext,
                id.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmManager = (AlarmManager) webViewContext.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }

            // 표시된 알림도 제거
            NotificationManager notificationManager =
                (NotificationManager) webViewContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(id.hashCode());
            }

            // 성공 콜백
            webView.post(() -> {
                webView.evaluateJavascript("if(swingWebViewPlugin.callbackStore['cancelLocalPush']) swingWebViewPlugin.callbackStore['cancelLocalPush']({success:true})", null);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 모든 로컬 푸시 알림 제거
     */
    @JavascriptInterface
    public void cancelAllLocalPush() {
        // Cancels every notification this app has posted, including ones not created by
        // scheduleLocalPush, but leaves pending alarms from scheduleNotificationAlarm in place, so
        // those still post later.
        try {
            // 모든 표시된 알림 제거
            NotificationManager notificationManager =
                (NotificationManager) webViewContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            // 성공 콜백
            webView.post(() -> {
                webView.evaluateJavascript("if(swingWebViewPlugin.callbackStore['cancelAllLocalPush']) swingWebViewPlugin.callbackStore['cancelAllLocalPush']({success:true})", null);
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * BroadcastReceiver for local push notifications
     */
    public static class LocalPushReceiver extends android.content.BroadcastReceiver {
        /**
         * Runs when an alarm from scheduleNotificationAlarm fires, possibly when no activity is
         * open, so it uses only the broadcast's context and extras. The channel defaults to
         * "default" when the extra is missing, and without an id nothing is posted because the
         * notification number is id.hashCode().
         */
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            android.util.Log.d("LocalPushReceiver", "onReceive called");
            String id = intent.getStringExtra("id");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            String channelId = intent.getStringExtra("channelId");
            boolean sound = intent.getBooleanExtra("sound", true);

            android.util.Log.d("LocalPushReceiver", "Notification: id=" + id + ", title=" + title + ", body=" + body);

            // Notification Channel 생성 (API 26 이상)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    NotificationChannel channel = new NotificationChannel(
                        channelId != null ? channelId : "default",
                        "Local Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT
                    );
                    notificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId != null ? channelId : "default")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true);

            if (!sound) {
                builder.setSilent(true);
            }

            NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            if (notificationManager != null && id != null) {
                notificationManager.notify(id.hashCode(), builder.build());
                android.util.Log.d("LocalPushReceiver", "Notification displayed: " + id);
            } else {
                android.util.Log.e("LocalPushReceiver", "Failed to display notification: manager=" + notificationManager + ", id=" + id);
            }
        }
    }

    /**
     * Single-method callback that hands a map of named values to its listener.
     */
    public static interface CallBack {
        public void onMessage(HashMap<String, Object> params);
    }
}
