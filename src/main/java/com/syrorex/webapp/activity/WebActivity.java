/*
 * Runs the app's main screen as a WebView shell. onCreate sends the user to Splash unless the app
 * is already initialized, checks the signing certificate and rooting, and wires views, JavaScript
 * bridges and a hidden logic WebView. It then either requests startup permissions or calls loadApp
 * directly. loadApp builds the side menu and bottom toolbar from the init JSON held by
 * SwingSingleton, then loads the first page from push data, the url extra, intent data, a deep
 * link, a one-shot firstRunUrl preference or the stored home URL. Each page start rebuilds the
 * toolbar so back, forward and bookmark icons follow the history and the bookmark store, while
 * pages that open windows get stacked popup WebViews in mContainer. The back key walks menu,
 * popup, main history and finally the exit flow, and permission and activity results are routed
 * back by request code to the web chrome client, the JavaScript modules or the page.
 */
package com.syrorex.webapp.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrorex.custom.CustomWebViewEventHandler;
import com.syrorex.lib.ui.control.webview.SwingWebChromeClient;
import com.syrorex.lib.ui.control.webview.SwingWebClient;
import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.lib.ui.control.webview.SwingWebViewChangeInterface;
import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.lib.ui.control.webview.handler.WebViewChromeEventInterface;
import com.syrorex.lib.ui.control.webview.module.JavaScriptInterface;
import com.syrorex.lib.ui.control.webview.utils.Downloader;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.system.variable.Variable;
import com.syrorex.utils.SwingGooglePlayMarketUpdateModule;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.BuildConfig;
import com.syrorex.webapp.DetectConnection;
import com.syrorex.webapp.R;
import com.syrorex.webapp.adapter.AppMenuAdapter;
import com.syrorex.webapp.adapter.BottomToolbarAdapter;
import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.datamember.DataMembers_Toolbar;
import com.syrorex.webapp.helpers.HealthConnectHelper;
import com.syrorex.webapp.javascript.AnalyticsWebInterface;
import com.syrorex.webapp.javascript.SpeechSynthesisJsInterface;
import com.syrorex.webapp.javascript.StepJsInterface;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;
import com.syrorex.webapp.system.utils.DownloadUtils;
import com.syrorex.webapp.toolbar.ToolbarRecyclerDecoration;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;



/**
 * Receives page-start, popup and custom web events through SwingWebViewChangeInterface and the
 * scroll gestures of webView through ObservableScrollViewCallbacks, which onCreate wires with
 * setScrollViewCallbacks.
 */
public class WebActivity extends BaseMainActivity implements SwingWebViewChangeInterface, ObservableScrollViewCallbacks, Myinterface {

    public static final String TAG = WebActivity.class.getSimpleName();
    public static boolean openblobPdfafterDownload = true;
    public SwingWebView webView;
    public SwingWebViewControl swingWebViewControl;
    /**
     * Receives every webViewEvent call unchanged; it is built at field initialisation, before
     * onCreate runs, with this activity as its argument.
     */
    public CustomWebViewEventHandler customWebViewEventHandler = new CustomWebViewEventHandler(this);
    /**
     * The popup WebView currently shown in mContainer; after openPopupWindow or a partial
     * ClosePopupWindow it is the top of popupStack.
     */
    public WebView mWebviewPop;
    /**
     * Popups opened and not yet closed, oldest at the bottom; only the top one is attached to
     * mContainer, the ones below stay alive off-screen until they are uncovered or closed.
     */
    public Stack<WebView> popupStack = new Stack<>();
    /**
     * Non-null only when IS_EXIST_CUSTOM_LOADING_ICON is set; onProgressChanged hides it at 100%
     * and leaves the standard progress bars alone while it exists.
     */
    public Dialog loadingDialog = null;

    /**
     * Set as soon as loadApp begins.
     */
    public boolean isLoadedApp = false;

    /**
     * Whether the current URL is in the stored bookmark list; BuildToolBar reads it to pick the
     * bookmark icon, while UpdateBookMarkIcon and saveBookmark write it.
     */
    public boolean bookmarkExist;
    public LinearLayout fab_layout;
    public RelativeLayout overlayLayout;
    public LinearLayoutManager linearLayoutManager, bottomToolbarLinearLayoutManager;
    /**
     * arrayDataListToolbar holds DataMembers_Toolbar rows and is handed to BottomToolbarAdapter in
     * onCreate, so BuildToolBar and RebuildToolbar change the adapter's data in place and must
     * notify it afterwards.
     */
    public List arrayDataList, arrayDataListToolbar;

    public RecyclerView menu_recyclerview, bottom_toolbar_recyclerview;
    public AppMenuAdapter pageMenuAdapter;
    public RecyclerView.Adapter bottomToolbarAdapter;

    public Context mContext;
    /**
     * Home page URL read from the homeUrl default preference in onCreate; isHomeSite, home
     * navigation, doShare and the load fallbacks all rely on it, and it is empty when nothing is
     * stored.
     */
    public String mainUrl;
    public RelativeLayout mContainer, windowContainer;
    public LinearLayout errorLayout, mainWebviewLayout;
    public LinearLayout menu_layout, menu_page_home_item;
    public BottomNavigationView bottom_toolbar_layout;
    public Button errorReloadButton, errorExitButton, errorHomeButton;
    public ProgressBar windowProgressbar, simpleProgressbar;
    public FrameLayout horizontalProgressFramelayout;
    public ProgressBar horizontalProgressBar;
    public Space bottom_item_space;
    /**
     * Starts as the default shared preferences; opening or closing a popup reassigns it to this
     * activity's private preferences, which onProgressChanged then reads for proshow.
     */
    public SharedPreferences preferences;
    public TextView errorcode;
    public RatingBar ratingbar;
    public SharedPreferences prefs;
    /**
     * Intent data captured in onCreate; loadApp loads it for push launches and passes the intent
     * to processDataByCustomUrl otherwise.
     */
    public Uri data;
    /**
     * The intent onCreate saw; unlike getIntent() it is not replaced by onNewIntent, so loadApp's
     * refresh check reads the launch intent.
     */
    public Intent UrlIntent;
    /**
     * The PUSH_TOOLBAR entry from the init data, kept so RebuildToolbar can rebuild the icons
     * without walking the menu list again.
     */
    public JSONObject toolbarDataObj;
    /**
     * Pending push payload set through setPushData; onResume runs it once and clears it.
     */
    public JSONObject pushData;
    public boolean isInitialStart = true;

    public View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the home row acts here: it loads mainUrl and closes the side menu.
            if (v.getId() == R.id.menu_page_home) {
                webView.loadUrl(mainUrl);
                hideMenu(menu_layout);
            }

            String links = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE).getString("links", null);

            if (links != null) {
                Gson gson = new Gson();
                ArrayList<String> linkList = gson.fromJson(links,
                        new TypeToken<ArrayList<String>>() {
                        }.getType());
                linkList.contains(webView.getUrl());
            }
        }
    };

    /**
     * Applies the toolbar mode flags, with IS_HIDE_TOOLBAR taking precedence over
     * IS_AUTOHIDE_TOOLBAR; in the last branch IS_AUTOHIDE_TOOLBAR is known to be false, so
     * auto-hide ends off and the toolbar stays visible.
     */
    public void updateAppForUi() {
        if (SwingVariable.IS_HIDE_TOOLBAR) {
            autoHideBottomToolbar = false;
            bottom_toolbar_layout.setVisibility(View.GONE);
        } else if (SwingVariable.IS_AUTOHIDE_TOOLBAR) {
            bottom_toolbar_layout.setVisibility(View.VISIBLE);
            autoHideBottomToolbar = true;
        } else {
            autoHideBottomToolbar = SwingVariable.IS_AUTOHIDE_TOOLBAR;
            bottom_toolbar_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads an asset from the APK into a String with the platform default charset, sizing the
     * buffer from available(); any IOException yields an empty string, so a missing asset gives no
     * error to the caller.
     */
    public final String LoadData(String inFile) {
        String tContents = "";
        try {
            InputStream stream = getAssets().open(inFile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            tContents = new String(buffer);
        } catch (IOException e) {
        }
        return tContents;
    }

    /**
     * Hidden helper WebView created by InitLogicModule; it hosts engine_logic.html and runs code
     * sent through runCodeForLogicModule.
     */
    public WebView logicModule;
    /**
     * Set once an http(s) VIEW link or a Firebase dynamic link has been loaded into the main
     * WebView, so loadApp skips its own first-run or home load.
     */
    public boolean isLoadedHomeByDynamicLink = false;
    /**
     * Evaluates JavaScript in the logic module and discards the result; logicModule is null until
     * InitLogicModule has run, so a call before that point throws.
     */
    public void runCodeForLogicModule(String code) {
        logicModule.evaluateJavascript(code, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }
    /**
     * Builds the hidden logic WebView: it registers SwingJavaScriptModule as
     * SwingJavascriptInterface before loading, loads engine_logic.html with an appended script
     * block in a single loadData call, and attaches the view to mainWebviewLayout, which onCreate
     * must have looked up first.
     */
    public final void InitLogicModule() {
        logicModule = new WebView(WebActivity.this);

        logicModule.addJavascriptInterface(new SwingJavaScriptModule(this, logicModule), "SwingJavascriptInterface");


        String logicModuleSrc = LoadData("engine_logic.html");
        String codeStart = LoadData("embed_code_start.js");
        // The script runs in order: the contents of embed_code_start.js, the optional admob flag,
        // the assignments to swingDeviceStart from Variable.APP_ID and Variable.TMP_PW as
        // single-quoted literals, and finally onLoad(), so those values are in place before onLoad
        // runs.
        String runCode = "<script>";
        runCode += codeStart;

        if (SwingVariable.IS_USE_ADMOB) {
            runCode += "variable.isAdmob=true;";
        }

        runCode += " swingDeviceStart.appId='"+ Variable.APP_ID + "';swingDeviceStart.TMP_PW='"+ Variable.TMP_PW +"';";
        runCode += "onLoad();";
        runCode += "</script>";


        // JavaScript is enabled before loadData; without it the appended script block would not
        // run.
        logicModule.getSettings().setJavaScriptEnabled(true);
        logicModule.loadData(logicModuleSrc + runCode, "text/html", "UTF-8");

        // Adding the view to the layout places the logic module in the view hierarchy next to the
        // main WebView.
        mainWebviewLayout.addView(logicModule);
    }

    public SwipeRefreshLayout swipeView;
    public Dialog mydialog;
    public SwingGooglePlayMarketUpdateModule swingGooglePlayMarketUpdateModule = new SwingGooglePlayMarketUpdateModule(this);

    /**
     * Handles a launch or new intent that carries data and returns true when it has started
     * something itself. An http(s) VIEW link is loaded and sets isLoadedHomeByDynamicLink, yet the
     * method returns false. A function=command query runs a page command, and a url query on the
     * home host is loaded. Anything else returns false and leaves loading to the caller.
     */
    public final boolean processDataByCustomUrl(Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();

        if (intent.getData() != null) {

            // A null action counts as VIEW. Only schemes starting with http reach the load below;
            // a custom scheme falls through to the query checks.
            if (Intent.ACTION_VIEW.equals(action) || action == null) {
                if (data != null) {
                    if (data.getScheme().startsWith("http")) {

                        isLoadedHomeByDynamicLink = true;

                        getMainWebView().loadUrl(data.toString());

                        // Returning false here still prevents a second load in loadApp, because
                        // the flag set above makes it skip the first-run and home branch.
                        return false;

                    }
                }
            }

            // For a URI with function=command, the linkUrl parameter is passed to
            // swingDeviceScript.handleCommand as a JSON-quoted string; when linkUrl is absent,
            // String.valueOf turns null into the text null before quoting.
            if ("command".equals(intent.getData().getQueryParameter("function"))) {

                String linkUrl = intent.getData().getQueryParameter("linkUrl");

                String runCommand = "swingDeviceScript.handleCommand(" + JSONObject.quote(String.valueOf(linkUrl)) + ")";

                getMainWebView().evaluateJavascript(runCommand, null);

                return true;

            } else if (intent.getData().getQueryParameter("url") != null && isHomeSite(intent.getData().getQueryParameter("url"))) {
                // Reached when the url query parameter exists and isHomeSite accepts it; URLs on
                // other hosts are ignored and the method returns false.
                String initUrl = intent.getData().getQueryParameter("url");

                getMainWebView().loadUrl(initUrl);

                return true;
            }

        }

        return false;

    }

    /**
     * True when url starts with http and its host equals the host of mainUrl exactly. A subdomain
     * of the home host does not match, and while mainUrl is empty its parsed host is null, so
     * every URL is rejected.
     */
    public final boolean isHomeSite(String url) {
        Uri uri = Uri.parse(url);
        return url.startsWith("http") && uri.getHost() != null && uri.getHost().equals(Uri.parse(mainUrl).getHost());
    }

    /**
     * Treats every SIM state other than ABSENT and UNKNOWN as present, so states such as
     * PIN_REQUIRED or NOT_READY count as a SIM in use.
     */
    public final boolean isUsingUsim(Context applicationContext) {
        TelephonyManager telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        return simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Restarts the whole app: it builds a restart-task intent for the package's launcher activity,
     * starts it and then exits the process, so nothing after the call runs.
     */
    public final void restart(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        Intent mainIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(mainIntent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Starts a fresh WebActivity after finishActivity, which calls the base finish and so bypasses
     * the System.exit in the overridden finish; calling finish here instead could end the process
     * before the new activity starts.
     */
    public void restartActivityWithNewIntent() {
        Intent intent = new Intent(this, WebActivity.class);
        finishActivity();
        startActivity(intent);
    }

    /**
     * removeSessionCookie drops cookies that have no expiry, and flush then writes the cookie
     * store to disk so the removal survives a process kill.
     */
    public final void clearSessionCookie(){
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        CookieManager.getInstance().flush();
    }

    /**
     * Chooses and loads the first page once views and permissions are ready. onCreate calls it
     * directly when no permission request is made, and onRequestPermissionsResult calls it after
     * the startup request whatever the user answered. The version check and the menu and toolbar
     * build come first, so the init data is applied before navigation starts.
     */
    public final void loadApp() {
        isLoadedApp = true;

        checkVersion();

        CreateAPIrequestMenuToolBar();

        // Session cookies are cleared before any page loads, so the first request goes out without
        // them.
        if (SwingVariable.IS_CLEAR_SESSION_COOKIE_ON_START) {
            clearSessionCookie();
        }

        // Push launch: the payload is converted with SwingUtils.convertOnsToModel. Malformed JSON
        // leaves resultMap null, which still loads a page, while a false result from
        // runPushNotification loads nothing here.
        String pushData = getIntent().getStringExtra("push_data");

        if (pushData != null && !"".equals(pushData)) {
            HashMap resultMap = null;

            try {
                resultMap = SwingUtils.convertOnsToModel(new JSONObject(pushData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Page priority for push launches: the url extra, then the intent data, then a
            // one-shot firstRunUrl, then mainUrl.
            if (resultMap == null || SwingCommonClient.runPushNotification(resultMap, this)) {
                if (getIntent().hasExtra("url")) {
                    this.webView.loadUrl(getIntent().getStringExtra("url"));
                } else {
                    if (data != null)
                        this.webView.loadUrl(data.toString());
                    else {
                        String firstRunUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("firstRunUrl", null);

                        if (firstRunUrl != null && !"".equals(firstRunUrl)) {
                            this.webView.loadUrl(firstRunUrl);

                            // Storing null removes the firstRunUrl key, so the stored URL is used
                            // on one launch only.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", null).apply();
                        } else
                            this.webView.loadUrl(mainUrl);
                    }
                }
            }

            // The extra is removed so the same payload is not handled again from this intent.
            getIntent().removeExtra("push_data");
        } else {
            Log.d(TAG, "loadApp start ");
            // A url extra wins for normal launches. If it carries its own url query parameter on
            // the home host, that inner URL is loaded; otherwise an http(s) value is loaded as is,
            // and anything else falls back to mainUrl.
            if (getIntent().hasExtra("url")) {

                // Example: an extra whose query holds url=<home page> loads <home page>, while an
                // extra starting with tel: matches neither test and loads mainUrl.
                Uri parsedUri = Uri.parse(getIntent().getStringExtra("url"));

                if (parsedUri != null && parsedUri.getQueryParameter("url") != null && isHomeSite(parsedUri.getQueryParameter("url"))) {
                    Log.d(TAG, "loadApp start url parameter exists");
                    this.webView.loadUrl(parsedUri.getQueryParameter("url"));

                } else if (getIntent().getStringExtra("url").startsWith("http")) {
                    Log.d(TAG, "loadApp start 1");
                    this.webView.loadUrl(getIntent().getStringExtra("url"));
                } else {
                    Log.d(TAG, "loadApp start 6");
                    this.webView.loadUrl(mainUrl);
                }

            } else if (data == null || !processDataByCustomUrl(getIntent())) {
                // Reached with no intent data, or when processDataByCustomUrl did not start
                // anything itself.
                Log.d(TAG, "loadApp start 2");
                // Skips the default load when a VIEW link or a Firebase dynamic link has already
                // been loaded.
                if (!isLoadedHomeByDynamicLink) {
                    Log.d(TAG, "loadApp start 3");
                    String firstRunUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("firstRunUrl", null);

                    if (firstRunUrl != null && !"".equals(firstRunUrl)) {
                        Log.d(TAG, "loadApp start 4");
                        this.webView.loadUrl(firstRunUrl);

                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", null).apply();
                    } else {
                        Log.d(TAG, "loadApp start 5");
                        this.webView.loadUrl(mainUrl);
                    }
                }
            }
        }

        // Checks the launch intent saved in onCreate rather than the current one; a refresh extra
        // reloads after the load above has been issued.
        if (UrlIntent.hasExtra("refresh")) {
            this.webView.reload();
        }
    }

    /**
     * Returns false after showing a blocking dialog whose OK button finishes the activity, and
     * onCreate then stops setting up. Two checks can fail: a signing certificate that matches
     * neither CERTIFICATE_SHA1 nor STORE_SHA1, and a detected root when IS_CHECK_ROOTING is set.
     */
    public final boolean validationApps() {
        // The bracketed test reduces to BuildConfig.DEBUG because the string comparison is
        // constant, so debug builds skip the certificate check; the check also needs a non-blank
        // STORE_SHA1.
        if (!(BuildConfig.DEBUG && !"P".equals("T"))
                && SwingVariable.STORE_SHA1 != null && !"".equals(SwingVariable.STORE_SHA1) && !"".equals(SwingVariable.STORE_SHA1.trim())
                && !SwingUtils.validateAppSignature(this, SwingVariable.CERTIFICATE_SHA1)
                && !SwingUtils.validateAppSignature(this, SwingVariable.STORE_SHA1)) {
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
            alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setMessage( "Invalid Sha1 : " );
            alertDialog.show();
            return false;
        }

        // Root detection runs only when IS_CHECK_ROOTING is set, and its result comes from
        // SwingUtils.isCheckingRooting.
        if (SwingVariable.IS_CHECK_ROOTING) {
            if (SwingUtils.isCheckingRooting()) {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
                alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                alertDialog.setMessage( "rooting alert");
                alertDialog.show();
                return false;
            }
        }


        if (Debug.isDebuggerConnected()) {
            if("P".equals("T")) {
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            InetAddress addr = InetAddress.getByName("192.168.0.1");
                            String host = addr.getCanonicalHostName();



                            if("router.asus.com".equals(host)) {
                                return;
                            }

                            HttpURLConnection conn = (HttpURLConnection) new URL("https://api.ipify.org").openConnection();
                            conn.setConnectTimeout(5000);
                            conn.setReadTimeout(5000);
                            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                            String publicIp = reader.readLine();
                            reader.close();
                            conn.disconnect();


                            if("203.0.113.10".equals(publicIp)) {
                                return;
                            }

                            System.exit(0);


                        } catch (Exception e) {
                            System.exit(0);
                        }
                    }
                }.start();

                return true;
            }

        }

        // Reaching here means neither blocking dialog was shown.
        return true;
    }

    /**
     * Created in onCreate; the image long-click handlers build their own instances instead.
     */
    public DownloadUtils downloadUtils;

    /**
     * Walks list_menu in the init data. A PUSH_TOOLBAR entry is kept in toolbarDataObj and
     * appended to the toolbar at once, and the last PUSH_MENU entry becomes the side menu. Any
     * exception, including one from null init data, ends the walk silently, and the menu adapter
     * then gets whatever menuObj holds, which may be null.
     */
    public final void CreateAPIrequestMenuToolBar() {
        JSONObject jObj  = SwingSingleton.getInstance().getInitData();

        JSONObject menuObj = null;

        try {
            JSONArray menuItemArray = jObj.getJSONArray("list_menu");

            for(int menuIdx = 0; menuIdx < menuItemArray.length(); menuIdx ++) {
                JSONObject menuItem = menuItemArray.getJSONObject(menuIdx);

                String menuFlag = menuItem.getString("menuFlag");

                if("PUSH_TOOLBAR".equals(menuFlag)) {

                    toolbarDataObj = menuItemArray.getJSONObject(menuIdx);

                    BuildToolBar(toolbarDataObj);

                } else if("PUSH_MENU".equals(menuFlag)) {

                    menuObj = menuItemArray.getJSONObject(menuIdx);

                }

            }

        } catch (Exception e) {

        }

        // Runs after the try block even on failure, so the menu adapter is refreshed with null
        // when no PUSH_MENU entry was read.
        pageMenuAdapter.setDataByString(menuObj);
        pageMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads a file through DownloadManager into the public Downloads folder and opens it with
     * ACTION_VIEW when that download completes. The receiver filters by the enqueued id and
     * unregisters itself after opening.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void downloadUpdate(Context context, String file_name, String Path) {
        final DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);

        // An existing file with the same name is deleted first, so the destination path is free
        // for the new download.
        String destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + file_name;

        final Uri uri = Uri.parse("file://" + destination);
        File file = new File(destination);
        if (file.exists()) file.delete();

        final DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Path));
        request.setDestinationUri(uri);

        final long downloadId = dm.enqueue(request);
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // DOWNLOAD_COMPLETE is broadcast for every download in the system; other ids are
                // ignored and leave the receiver registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri contentUri = FileProvider.getUriForFile(
                            ctxt,
                            context.getPackageName() + ".fileprovider",
                            file);

                    Intent open = new Intent(Intent.ACTION_VIEW);
                    open.setDataAndType(contentUri, dm.getMimeTypeForDownloadedFile(downloadId));
                    open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    open.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(open);
                    unregisterReceiver(this);
                }else{
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    install.setDataAndType(uri, "application/vnd.android.package-archive");
                    startActivity(install);
                    unregisterReceiver(this);
                }

            }
        };

        // Android 14 requires an explicit export flag on runtime receivers; the completion
        // broadcast comes from the system download service, another process, so the receiver is
        // exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    /**
     * Compares dot-separated numeric versions segment by segment, padding the shorter one with
     * zeros, and returns -1, 0 or 1. Example: "1.10" against "1.9" compares 10 with 9 and returns
     * 1, while "2.0" against "2" returns 0. A non-numeric segment throws NumberFormatException,
     * which checkVersion catches.
     */
    public int compareVersions(String version1, String version2) {
        String[] arr1 = version1.split("\\.");
        String[] arr2 = version2.split("\\.");
        int max = Math.max(arr1.length, arr2.length);
        for (int i = 0; i < max; i++) {
            int v1 = i < arr1.length ? Integer.parseInt(arr1[i]) : 0;
            int v2 = i < arr2.length ? Integer.parseInt(arr2[i]) : 0;
            if (v1 < v2) return -1;
            else if (v1 > v2) return 1;
        }
        return 0;
    }

    /**
     * Compares the server's version_info with the installed versionName and offers or forces an
     * update download. It returns early in preview mode or when there is no init data, and a
     * missing version_info key throws JSONException, which is caught and logged.
     */
    public final void checkVersion() {
        try {
            if (SwingVariable.IS_PREVIEW_MODE)	return;

            if (SwingSingleton.getInstance().getInitData() == null)	return;

            JSONObject versionInfo = SwingSingleton.getInstance().getInitData().getJSONObject("version_info");

            String versionId = versionInfo.getString("version_id");
            String versionValue = versionInfo.getString("version_value");
            String updateFlag = versionInfo.getString("update_flag");
            String androidMarketStat = versionInfo.getString("and_market_stat");

            PackageInfo packageInfo = null;

            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            String versionName = packageInfo.versionName;

            // Acts only when the server version is strictly newer; an equal or older server value
            // does nothing.
            if (compareVersions(versionValue, versionName) > 0) {


                if("P".equals("T")) {
                    if(!"I".equals(updateFlag)) {
                        swingGooglePlayMarketUpdateModule.doCheckUpdate(this, updateFlag);
                    }

                } else {

                    String appName = "temp";

                    // The APK URL is built on the server base from the server's version_id and is
                    // opened by an ACTION_VIEW handler, not through downloadUpdate.
                    String downloadUrl = SwingVariable.getSwingContextServerHttpUrl("/maker/version-download-apk?versionCode=" + versionId);

                    String fileName = appName + "_" + versionValue + ".apk";

                    // Flag M: a non-cancelable dialog whose only button opens the download and
                    // finishes this activity, so the app cannot be used without updating.
                    if ("M".equals(updateFlag)) {

                        new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(getResources().getString(R.string.update))
                                .setMessage(getResources().getString(R.string.required_update))
                                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {


                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                        startActivity(intent);


                                        finish();
                                    }

                                })
                                .create()
                                .show();

                        } else if ("O".equals(updateFlag)) {

                            // Flag O: an optional notice naming the new version; Cancel closes it
                            // and the app carries on. Other flag values show nothing.
                            new AlertDialog.Builder(this)
                                    .setMessage(getResources().getString(R.string.come_out_new_version) + "( " + versionValue + " ) ")
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                                            startActivity(intent);
                                        }

                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .show();
                        }

                }

            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public SwingWebViewControl getSwingWebViewControl() {
        return swingWebViewControl;
    }

    public void setSwingWebViewControl(SwingWebViewControl swingWebViewControl) {
        this.swingWebViewControl = swingWebViewControl;
    }

    /**
     * getRealSize reports the full display size, including areas used by system bars, so the value
     * can exceed the app window's width.
     */
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size.x;
    }

    /**
     * Looks up a drawable by name in this app's resources; getIdentifier returns 0 when no
     * drawable has that name, so no exception signals a missing image.
     */
    public final int getResource(String img_name, Context context) throws PackageManager.NameNotFoundException {
        Context packageContext = context.createPackageContext(context.getPackageName(), 0);
        Resources resources = packageContext.getResources();
        int resId = resources.getIdentifier(img_name, "drawable", context.getPackageName());

        return resId;
    }
    /**
     * Appends one DataMembers_Toolbar row per childList entry of the toolbar JSON, choosing the
     * active or inactive icon from the current navigation and bookmark state. It does not clear
     * the list, so a rebuild must clear arrayDataListToolbar first, as RebuildToolbar does. A
     * JSONException stops at the failing entry and keeps the rows already added, and the spacing
     * is recalculated afterwards.
     */
    public final void BuildToolBar(JSONObject jObj) {

        if (jObj != null) {
            try {
                JSONArray menuItemArray = jObj.getJSONArray("childList");

                for (int i = 0; i < menuItemArray.length(); i++) {
                    JSONObject jObj1 = (JSONObject) menuItemArray.get(i);

                    DataMembers_Toolbar dataMembers_toolbar = new DataMembers_Toolbar();

                    String linkMeta = jObj1.getString("linkMeta");

                    // linkMeta is a JSON object stored as a string inside the entry, so it is
                    // parsed a second time.
                    JSONObject linkMetaJsonObject = new JSONObject(linkMeta);

                    // icon-type selects the key that holds the active icon: icon-css for font-icon
                    // and icon-url for file-url; other types leave it null.
                    String activeImgType = linkMetaJsonObject.getString("icon-type");

                    String activeImageUrl = null;

                    if ("font-icon".equals(activeImgType)) {
                        if (linkMetaJsonObject.has("icon-css")) {
                            activeImageUrl = linkMetaJsonObject.getString("icon-css");
                        }
                    } else if ("file-url".equals(activeImgType)) {
                        if (linkMetaJsonObject.has("icon-url")) {
                            activeImageUrl = linkMetaJsonObject.getString("icon-url");
                        }
                    }


                    String inactiveImgType = linkMetaJsonObject.getString("inactive-icon-type");

                    String inactiveImgUrl = null;

                    if ("font-icon".equals(inactiveImgType)) {
                        if (linkMetaJsonObject.has("inactive-icon-css")) {
                            inactiveImgUrl = linkMetaJsonObject.getString("inactive-icon-css");
                        }
                    } else if ("file-url".equals(inactiveImgType)) {
                        // For file-url, the file-url key is read first and inactive-icon-url, when
                        // present, overrides it.
                        if (linkMetaJsonObject.has("file-url")) {
                            inactiveImgUrl = linkMetaJsonObject.getString("file-url");
                        }
                        if (linkMetaJsonObject.has("inactive-icon-url")) {
                            inactiveImgUrl = linkMetaJsonObject.getString("inactive-icon-url");
                        }
                    }


                    String value = jObj1.getString("linkUrl");
                    dataMembers_toolbar.value = value;

                    String appPackageName = getPackageName();

                    if (activeImageUrl != null && !activeImageUrl.startsWith("http://") && !activeImageUrl.startsWith("https://")) {
                        try {
                            Uri imgUri = Uri.parse("android.resource://" + appPackageName + "/" + getResource(activeImageUrl, this));
                            activeImageUrl = imgUri.toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    if (inactiveImgUrl != null && !inactiveImgUrl.startsWith("http://") && !inactiveImgUrl.startsWith("https://")) {
                        try {
                            Uri imgUri = Uri.parse("android.resource://" + appPackageName + "/" + getResource(inactiveImgUrl, this));
                            inactiveImgUrl = imgUri.toString();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }

                    // Back is drawn inactive when the history cannot go back, or when the only
                    // earlier entry is about:blank at index 0 with the current page at index 1,
                    // matching what the back command does. A missing inactive icon falls back to
                    // the active one.
                    if ("back".equals(value)) {

                        if (webView.canGoBack()) {
                            WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                            if (mWebBackForwardList.getSize() >= 2 && mWebBackForwardList.getCurrentIndex() == 1) {

                                if ("about:blank".equals(mWebBackForwardList.getItemAtIndex(0).getOriginalUrl())) {

                                    if (inactiveImgUrl != null) {
                                        dataMembers_toolbar.imgurl = inactiveImgUrl;
                                    } else {
                                        dataMembers_toolbar.imgurl = activeImageUrl;
                                    }
                                } else {
                                    dataMembers_toolbar.imgurl = activeImageUrl;
                                }
                            } else {
                                dataMembers_toolbar.imgurl = activeImageUrl;
                            }
                        } else if (!webView.canGoBack()) {
                            if (inactiveImgUrl != null) {
                                dataMembers_toolbar.imgurl = inactiveImgUrl;
                            } else {
                                dataMembers_toolbar.imgurl = activeImageUrl;
                            }
                        }
                    } else if ("forward".equals(value)) {

                        // Forward shows the active icon only while there is forward history.
                        if (webView.canGoForward()) {
                            dataMembers_toolbar.imgurl = activeImageUrl;
                        } else if (!webView.canGoForward()) {
                            if (inactiveImgUrl != null) {
                                dataMembers_toolbar.imgurl = inactiveImgUrl;
                            } else {
                                dataMembers_toolbar.imgurl = activeImageUrl;
                            }
                        }

                    } else if ("bookmark".equals(value)) {

                        // The bookmark icon is active when bookmarkExist is true, so
                        // UpdateBookMarkIcon must run before a rebuild for it to match the current
                        // page.
                        if (bookmarkExist) {
                            dataMembers_toolbar.imgurl = activeImageUrl;
                        } else if (!bookmarkExist) {
                            if (inactiveImgUrl != null) {
                                dataMembers_toolbar.imgurl = inactiveImgUrl;
                            } else {
                                dataMembers_toolbar.imgurl = activeImageUrl;
                            }
                        }

                    } else {
                        // Any other link shows its active icon.
                        dataMembers_toolbar.imgurl = activeImageUrl;
                    }

                    arrayDataListToolbar.add(dataMembers_toolbar);
                    // The adapter shares this list, so it is notified after each append.
                    bottomToolbarAdapter.notifyDataSetChanged();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Reached only with non-null JSON; a null toolbarDataObj adds nothing and leaves the
            // spacing unchanged.
            updateToolbarSpacing();

        }
    }

    /**
     * Spreads the toolbar icons evenly with a gap decoration of (screen width − 54dp × icons) /
     * (icons + 1). Example: 1080 px wide, density 3 and 5 icons give 162 px each and 810 in total,
     * leaving 270, so 270 / 6 = 45 px per gap. When the icons fill or exceed the width the gap is
     * 0, and with no icons nothing changes.
     */
    public final void updateToolbarSpacing() {
        int iconCnt = arrayDataListToolbar.size();

        if (iconCnt == 0)
            return;

        int width = getScreenWidth(this);

        // In landscape the status bar height is subtracted from the width before computing the
        // gaps, for example 1920 − 72 = 1848 px.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }

            width = width - statusBarHeight;

        }

        int itemWidth = ConvertDPtoPX(54);
        int allItemSize = itemWidth * iconCnt;

        int setSize = 0;

        if (width > allItemSize) {
            int marSize = width - (allItemSize);
            setSize = marSize / (iconCnt + 1);
        }

        // The previous spacing decoration is removed first, so repeated calls replace the gap
        // instead of stacking decorations.
        if (bottom_toolbar_recyclerview.getItemDecorationCount() > 0) {
            bottom_toolbar_recyclerview.removeItemDecorationAt(0);
        }

        ToolbarRecyclerDecoration spaceDecoration = new ToolbarRecyclerDecoration(setSize);
        bottom_toolbar_recyclerview.addItemDecoration(spaceDecoration);
    }

    /**
     * Rounds dp × density to the nearest pixel; 54 dp at density 2.75 gives 148.5, which rounds to
     * 149.
     */
    public int ConvertDPtoPX(int dp) {
        final float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Shows a non-cancelable loader dialog; mydialog is shared with the bookmark and rating
     * dialogs, so a later dialog replaces this reference.
     */
    public final void showProgress() {
        mydialog = new Dialog(this);
        mydialog.setContentView(R.layout.loader_layout);
        mydialog.setCancelable(false);
        mydialog.show();
    }

    /**
     * Feature switches set in onCreate and InitiatePreferences before InitiateComponents reads
     * them.
     */
    public boolean showSimpleProgressBar = false;
    public boolean showBannerAds = false;
    public boolean showInterstitialAd = false;
    public boolean enableSwipeRefresh = true;
    public boolean useInappDownloader = false;
    public boolean showHorizontalProgress = true;
    public boolean clearCacheOnExit = false;
    public boolean askToExit = false;

    public boolean allowGPSLocationAccess = false;

    /**
     * Posting defers the spacing calculation until the toolbar has been laid out in the new
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        bottom_toolbar_recyclerview.post(this::updateToolbarSpacing);
    }

    /**
     * Handles a new intent delivered to the running activity: data links go through
     * processDataByCustomUrl and a push payload is run. Unlike loadApp, a malformed payload is
     * skipped and no page is loaded.
     */
    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent, while UrlIntent keeps the
        // original launch intent.
        this.setIntent(intent);

        processDataByCustomUrl(intent);

        String pushData = intent.getStringExtra("push_data");

        if (pushData != null && !"".equals(pushData)) {
            HashMap resultMap = null;

            try {
                resultMap = SwingUtils.convertOnsToModel(new JSONObject(pushData));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (resultMap != null) {
                SwingCommonClient.runPushNotification(resultMap, this);
            }

            // Removing the extra keeps the payload from being run again from this intent.
            intent.removeExtra("push_data");
        }
    }
    public Boolean autoHideBottomToolbar = false;
    public boolean ShowTopButton = false;


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Receives broadcasts with action com.syrorex.MAIN_ACTIVITY_ACTION, registered in onCreate,
     * and runs the data extra as JavaScript in the main page when the action extra is
     * javascript_run.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.syrorex.MAIN_ACTIVITY_ACTION")) {
                String data = intent.getStringExtra("data");
                String action = intent.getStringExtra("action");
                if("javascript_run".equals(action)) {
                    webView.evaluateJavascript(data, null);
                }

            }

        }
    };

    /**
     * Runs a push payload stored through setPushData before the base onResume, then clears it so
     * it is handled once; a payload that fails to convert is dropped.
     */
    @Override
    public void onResume() {
        if(getPushData() != null) {
            HashMap resultMap = null;
            try {
                resultMap = SwingUtils.convertOnsToModel(getPushData());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (resultMap != null) {

                SwingCommonClient.runPushNotification(resultMap, this);
            }

            setPushData(null);
        }

        super.onResume();
    }

    public HealthConnectHelper healthConnectHelper;
    public BroadcastReceiver mMessageReceiver;

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            unregisterReceiver(mReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }

        SwingSingleton.getInstance().setWebActivity(null);
        SwingSingleton.isAppInitialized = false;
    }

    /**
     * 333 marks the startup permission request; onRequestPermissionsResult calls loadApp when its
     * answer arrives.
     */
    public int INITIAL_PERMISSION_REQUEST = 333;
    /**
     * 112 has no handling of its own in onRequestPermissionsResult and ends in the base
     * implementation.
     */
    public final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 112;
    public ArrayList permissionList = new ArrayList<>();

    /**
     * Collects the startup permissions from the SwingVariable flags and requests them if any is
     * missing, returning true when a request was made so onCreate leaves loadApp to the permission
     * result. With everything granted, or an empty list, it returns false and the caller loads at
     * once.
     */
    public final boolean InitiatePermissions() {
        if(!SwingVariable.IS_WEBVIEW_ONLY) {
            permissionList.add("android.permission.POST_NOTIFICATIONS");
        }

        if (SwingVariable.IS_INIT_PER_LOCATION) {
            permissionList.add("android.permission.ACCESS_COARSE_LOCATION");
            permissionList.add("android.permission.ACCESS_FINE_LOCATION");
        }

        if(SwingVariable.IS_INIT_PER_EXT_STORAGE) {
            // On Android 13 and later only CAMERA is added here; earlier versions also add the two
            // external storage permissions.
            if (android.os.Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT) {
                permissionList.add("android.permission.CAMERA");
            } else {
                permissionList.add("android.permission.WRITE_EXTERNAL_STORAGE");
                permissionList.add("android.permission.READ_EXTERNAL_STORAGE");
                permissionList.add("android.permission.CAMERA");
            }
        }

        if (SwingVariable.IS_INIT_PER_CAM) {
            permissionList.add("android.permission.CAMERA");
        }

        System.out.println("additional permission here");

        String[] PERMISSIONS = (String[]) permissionList.toArray(new String[permissionList.size()]);

        if (PERMISSIONS.length >= 0) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, INITIAL_PERMISSION_REQUEST);
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false at the first permission not granted; a null context or array, or an empty
     * list, counts as all granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the feature switches to the progress views and pull-to-refresh, then asks Firebase
     * Dynamic Links whether the launch intent carries a deep link. It must run after onCreate has
     * looked up the views and InitiatePreferences has set the switches.
     */
    public final void InitiateComponents() {

        if (showHorizontalProgress) {
            horizontalProgressFramelayout.setVisibility(View.VISIBLE);
        } else {
            horizontalProgressFramelayout.setVisibility(View.INVISIBLE);
        }

        if (showSimpleProgressBar) simpleProgressbar.setVisibility(View.VISIBLE);

        if (enableSwipeRefresh) {

            // Pull-to-refresh reloads the main page and ends the spinner at once rather than
            // waiting for the load.
            swipeView.setEnabled(true);
            swipeView.setColorSchemeColors(getResources().getColor(R.color.colorAccent));
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    webView.reload();
                    swipeView.setRefreshing(false);
                }
            });

        } else {

            // When disabled, the trigger distance is made unreachably large, and a refresh that
            // does fire turns the gesture off.
            swipeView.setDistanceToTriggerSync(9999999);
            swipeView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeView.setRefreshing(false);
                    swipeView.setEnabled(false);
                }
            });

        }


            try {
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                        .addOnFailureListener(WebActivity.this, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                System.out.println(e);
                            }
                        });


                // A deep link found in the intent is loaded and sets isLoadedHomeByDynamicLink; if
                // the answer arrives before loadApp reaches its default branch, the home page is
                // not loaded over it. The listener is bound to this activity's lifecycle.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(WebActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;

                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                        if (deepLink != null) {
                            try {
                                Log.w(TAG, "getDynamicLink:onSuccess : " + deepLink.toString());

                                webView.loadUrl(deepLink.toString());

                                isLoadedHomeByDynamicLink = true;

                            } catch (Exception e) {

                            }
                        }


                    }
                }).addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "getDynamicLink:onFailure", e);
                    }
                });
            } catch (Exception e) {
                System.out.println(e);
            }
    }

    /**
     * Opens the system share chooser with plain text, a subject and the given chooser title.
     */
    public final void ShareItem(String ShareText, String Subject, String ShareTitle) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Subject);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareText);
        startActivity(Intent.createChooser(sharingIntent, ShareTitle));
    }

    /**
     * Shows a banner only when AdMob is enabled and InitiatePreferences has set showBannerAds; the
     * banner itself is delegated to the AdmobInterface held by SwingSingleton, with the admobid
     * string.
     */
    public final void InitiateAds() {
        if (SwingVariable.IS_USE_ADMOB) {
            if (showBannerAds) {
                ViewGroup layout = findViewById(R.id.admob_layout);
                AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
                admobInterface.showBannerAd(getString(R.string.admobid));
            }
        }

    }

    /**
     * Copies SwingVariable switches into the activity fields and applies stored user preferences:
     * geolocation with its database in the app's files directory, fullscreen, and the
     * scroll-to-top button. It needs webView and preferences assigned, so onCreate calls it after
     * the view lookups.
     */
    public final void InitiatePreferences() {

        if (SwingVariable.IS_SHOW_BANNER_AD) {
            showBannerAds = true;
        } else {
            showBannerAds = false;
        }

        if (SwingVariable.IS_SHOW_INIT_AD) {
            showInterstitialAd = true;
        } else {
            showInterstitialAd = false;
        }

        askToExit = SwingVariable.IS_ASK_EXIT;

        if (preferences.getBoolean("geolocation", false)) {
            webView.getSettings().setGeolocationEnabled(true);
            webView.getSettings().setGeolocationDatabasePath(mContext.getFilesDir().getPath());
            allowGPSLocationAccess = true;
        }

        // onCreate clears FLAG_FULLSCREEN earlier; this sets it again only when the fullscreen
        // preference is true.
        if (preferences.getBoolean("fullscreen", false)) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (SwingVariable.IS_SHOW_TOPBUTTON) {
            ShowTopButton = true;
        } else {
            ShowTopButton = false;
        }
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {


    }

    /**
     * Reacts to the end of a scroll gesture on the main WebView: scrolling up hides an auto-hiding
     * toolbar and shows the top button, and scrolling down reverses both.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (autoHideBottomToolbar) {


                // The toolbar slides down by its own height and fades out over 150 ms, then
                // becomes GONE so it stops taking layout space.
                bottom_toolbar_layout.animate()
                        .translationY(bottom_toolbar_layout.getHeight())
                        .alpha(0.0f)
                        .setDuration(150)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                bottom_toolbar_layout.setVisibility(View.GONE);
                            }
                        })
                        .setInterpolator(new AccelerateDecelerateInterpolator());

            }

            if (ShowTopButton) {


                fab_layout.setVisibility(View.VISIBLE);
            }

        } else if (scrollState == ScrollState.DOWN) {

            if (autoHideBottomToolbar) {

                // While a popup is open the toolbar stays hidden, so it does not appear over the
                // popup.
                if (windowContainer.getVisibility() == View.VISIBLE) {
                    return;
                }

                bottom_toolbar_layout.animate()
                        .translationY(0)
                        .alpha(1.0f)
                        .setDuration(200)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {

                                // Checked again at the end because a popup can open during the 200
                                // ms animation.
                                if (windowContainer.getVisibility() == View.VISIBLE) {
                                    bottom_toolbar_layout.setVisibility(View.GONE);
                                } else {
                                    bottom_toolbar_layout.setVisibility(View.VISIBLE);
                                }

                            }
                        })
                        .setInterpolator(new AccelerateDecelerateInterpolator());
            }

            if (ShowTopButton) {

                fab_layout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Scrolls the page to the top and hides the button that appears after scrolling up.
     */
    public void ScrollTop(View view) {
        webView.scrollVerticallyTo(0);
        fab_layout.setVisibility(View.GONE);
    }


    public void OpenBookmark(View view) {
        Intent intent = new Intent(this, Bookmarks.class);
        startActivity(intent);
    }

    /**
     * When DetectConnection.checkInternetConnection returns true only a toast is shown; otherwise
     * mainUrl is loaded and the error layout is hidden. The same test guards the error page's
     * reload button and the back handling.
     */
    public void goHomeOnError(View view) {
        if (DetectConnection.checkInternetConnection(mContext)) {
            Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(mainUrl);
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void ExitOnError(View view) {
        finishAffinity();
    }

    /**
     * Dispatches a toolbar, menu or broadcast command: refresh, http(s) links with an optional
     * #target suffix, named actions such as home, share, bookmark, menu, back and forward, and any
     * other string as an ACTION_VIEW URI. Exceptions, including having no app for a URI, are
     * logged and shown as a toast.
     */
    public void HandleIntent(String intent) {
        try {
            if (intent.equals("refresh")) {
                try {

                    // The reload is done from page JavaScript rather than through WebView.reload.
                    webView.evaluateJavascript("window.location.reload(true);", null);

                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            } else if (intent.startsWith("http://") || intent.startsWith("https://")) {
                // A #target suffix picks where the link opens, and its last occurrence counts.
                int targetLastIndexOf = intent.lastIndexOf("#target");

                if (targetLastIndexOf >= 0) {
                    // The target name starts one character after #target, skipping the separator.
                    // Example: "<page>#target=_blank" gives targetName "_blank" and linkUrl
                    // "<page>".
                    String targetName = intent.substring(targetLastIndexOf + "#target".length() + 1);
                    String linkUrl = intent.substring(0, targetLastIndexOf);


                    if ("_blank".equals(targetName)) {

                        // _blank asks the page itself to open the link with window.open.
                        String runJavascript = "window.open('" + linkUrl + "')";

                        try {
                            webView.evaluateJavascript(runJavascript, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    System.out.println(s);
                                }
                            });
                        } catch (Exception ex) {

                            System.out.println(ex);
                        }

                    } else if ("_system".equals(targetName)) {
                        // _system hands the link to another app through ACTION_VIEW.
                        Intent intentSystem = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                        startActivity(intentSystem);

                    } else {
                        // Any other target name loads the whole string, suffix included, in the
                        // main WebView.
                        webView.loadUrl(intent);
                    }

                } else {
                    webView.loadUrl(intent);
                }

                // The side menu closes after any http(s) command.
                menu_layout.setVisibility(View.GONE);
            } else if (intent.equals("home")) {

                webView.loadUrl(mainUrl);
                menu_layout.setVisibility(View.GONE);
            } else if (intent.equals("notification")) {

                Intent openNotification = new Intent(this, NotificationList.class);
                startActivity(openNotification);
            } else if (intent.equals("bookmark-list")) {

                Intent openBookmark = new Intent(this, Bookmarks.class);
                startActivity(openBookmark);
            } else if (intent.equals("share")) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, null);
                startActivity(shareIntent);
            } else if (intent.equals("setting")) {

                Intent openSetting = new Intent(this, Settings2.class);
                startActivity(openSetting);
            } else if (intent.equals("bookmark")) {
                saveBookmark();
            } else if (intent.equals("menu")) {

                // Toggles the side menu between visible and gone.
                if (menu_layout.getVisibility() == View.VISIBLE) {
                    menu_layout.setVisibility(View.GONE);
                } else {
                    menu_layout.setVisibility(View.VISIBLE);
                }

            } else if (intent.equals("back")) {

                // Back is skipped when the only earlier entry is the initial about:blank page at
                // index 0, the same rule BuildToolBar uses to grey out the back icon.
                if (webView.canGoBack()) {
                    WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                    if (mWebBackForwardList.getSize() >= 2 && mWebBackForwardList.getCurrentIndex() == 1) {
                        if (!"about:blank".equals(mWebBackForwardList.getItemAtIndex(0).getOriginalUrl())) {
                            webView.goBack();
                        }
                    } else {
                        webView.goBack();
                    }
                }
            } else if (intent.equals("forward")) {

                if (webView.canGoForward()) {
                    webView.goForward();
                }

            } else {
                // Any other command is treated as a URI for another app, for example a tel: or
                // mailto: link.
                Intent runIntent = new Intent(Intent.ACTION_VIEW);
                runIntent.setData(Uri.parse(intent));
                startActivity(runIntent);
            }

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void goHome() {

        webView.loadUrl(mainUrl);
        menu_layout.setVisibility(View.GONE);
    }

    public void goToSetting() {

        Intent openSetting = new Intent(this, Settings2.class);
        startActivity(openSetting);
    }

    public void goToNotificationList() {

        Intent openNotification = new Intent(this, NotificationList.class);
        startActivity(openNotification);
    }

    public void goToBookmarkList() {

        Intent openBookmark = new Intent(this, Bookmarks.class);
        startActivity(openBookmark);
    }

    public void showMenu() {

        if (menu_layout.getVisibility() == View.VISIBLE) {
            menu_layout.setVisibility(View.GONE);
        } else {
            menu_layout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shares the home URL, while the share command in HandleIntent shares the current page's URL.
     */
    public void doShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, mainUrl);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    public void doShareWithUrl(String url) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent, null);
        startActivity(shareIntent);
    }

    public void doBookmark() {

        saveBookmark();
    }


    /**
     * Unlike the back command, this goes back even onto an initial about:blank entry.
     */
    public void goBack() {

        if (webView.canGoBack()) {
            webView.goBack();
        }

    }

    public void goForward() {

        if (webView.canGoForward()) {
            webView.goForward();
        }

    }

    /**
     * Clears the toolbar rows and rebuilds them from the saved toolbarDataObj; exceptions are
     * logged so a failed refresh does not reach the caller.
     */
    public void RebuildToolbar() {
        try {

            arrayDataListToolbar.clear();

            BuildToolBar(toolbarDataObj);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sets up the main screen in a fixed order: splash redirect, layout, validation, receivers and
     * singleton registration, view lookups and toolbar mode, preferences, components, ads, the
     * logic module, WebView control and JavaScript bridges, listeners, and finally permissions or
     * loadApp. Later steps read views and fields assigned by earlier ones, so reordering can leave
     * them null.
     */
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    public void onCreate(Bundle savedInstanceState)  {
        super.onCreate(savedInstanceState);

        healthConnectHelper = new HealthConnectHelper(getApplicationContext());

        // Forces light mode for AppCompat activities across the whole process.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Resize mode shrinks the layout when the keyboard opens, keeping focused inputs in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        int intentFlag = getIntent().getFlags();

        // Launches from recents, or before the app is initialized, go through the splash screen
        if (((intentFlag & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) && SwingSingleton.isAppInitialized) {

        } else {
            Intent splashIntent = new Intent(this, Splash.class);

            // Only a fresh launch forwards its VIEW data to Splash as the url extra; a relaunch
            // from recents would replay an old link.
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {

                Intent appLinkIntent = getIntent();

                String appLinkAction = appLinkIntent.getAction();

                Uri appLinkData = appLinkIntent.getData();

                if (Intent.ACTION_VIEW.equals(appLinkAction) && appLinkData != null) {
                    splashIntent.putExtra("url", appLinkData.toString());
                }
            }

            startActivity(splashIntent);
            // finish and return stop all further setup, leaving the splash flow to take over.
            finish();

            return;
        }


        // A light status bar draws the status icons dark.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        setContentView(R.layout.webactivity_layout);

        // The advanced menu color is a color string; Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        if (SwingVariable.ADV_BACKGROUND_COLOR_MENU != null) {
            ViewGroup layout=findViewById(R.id.recycler_menu_layout);

            layout.setBackgroundColor(Color.parseColor(SwingVariable.ADV_BACKGROUND_COLOR_MENU));
        }

        // A failed check leaves the dialog showing and returns before receivers, views and loading
        // are set up.
        if (!validationApps()) {
            return;
        }



        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syrorex.MAIN_ACTIVITY_ACTION");

        // Android 14 needs an export flag; the older path requires senders to hold the app's
        // DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION to deliver to this receiver.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }


        Log.d("Activity", "Normal - WebActivity Activity Start");


        // Registers this instance in SwingSingleton; onDestroy clears it again.
        SwingSingleton.getInstance().setWebActivity(this);

        downloadUtils = new DownloadUtils(this);

        // Must be set before InitiateComponents, which reads it.
        enableSwipeRefresh = SwingVariable.IS_USE_PULL_TO_REFRESH;

        registerForActivityResult(new ActivityResultContracts.GetContent(), new ActivityResultCallback<Uri>() {
            @Override
            public void onActivityResult(Uri o) {
                System.out.println("test");
            }
        });
        // The control is created here and initialised later with webView, once the WebView has
        // been looked up.
        swingWebViewControl = new SwingWebViewControl(this);

        // Local broadcasts with action handle_intent pass their name extra to HandleIntent;
        // onDestroy unregisters the receiver.
        mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String name = intent.getStringExtra("name");
                HandleIntent(name);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("handle_intent"));


        // Both lists are created before the adapters that share them.
        arrayDataList = new ArrayList<>();
        arrayDataListToolbar = new ArrayList<>();
        menu_recyclerview = findViewById(R.id.menu_recyclerview);
        bottom_toolbar_recyclerview = findViewById(R.id.bottom_recyc);
        bottom_item_space = findViewById(R.id.bottom_space);

        View toolbarBorderLine = findViewById(R.id.toolbar_border_line);

        // The border above the toolbar is hidden in WebView-only mode or when the toolbar is
        // hidden.
        if (SwingVariable.IS_WEBVIEW_ONLY || SwingVariable.IS_HIDE_TOOLBAR) {
            toolbarBorderLine.setVisibility(View.GONE);
        }

        menu_recyclerview.setHasFixedSize(true);
        bottom_toolbar_recyclerview.setHasFixedSize(false);
        pageMenuAdapter = new AppMenuAdapter(this, arrayDataList);
        bottomToolbarAdapter = new BottomToolbarAdapter(this, arrayDataListToolbar);

        linearLayoutManager = new LinearLayoutManager(this);
        bottomToolbarLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        bottom_toolbar_recyclerview.setLayoutManager(bottomToolbarLinearLayoutManager);
        menu_recyclerview.setLayoutManager(linearLayoutManager);
        menu_recyclerview.setAdapter(pageMenuAdapter);
        bottom_toolbar_recyclerview.setAdapter(bottomToolbarAdapter);

        mainWebviewLayout = findViewById(R.id.webview_layout);
        overlayLayout = findViewById(R.id.overlay);
        horizontalProgressFramelayout = findViewById(R.id.frameLayoutHorizontalProgress);
        horizontalProgressBar = findViewById(R.id.progressbar);
        fab_layout = findViewById(R.id.fab_layout);
        mContext = this;
        mContainer = findViewById(R.id.web_container);
        windowContainer = findViewById(R.id.window_container);
        windowProgressbar = findViewById(R.id.WindowProgressBar);
        data = getIntent().getData();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        final String PREF_FILE_URL = "homeUrl";
        // mainUrl comes from the homeUrl default preference and is empty when nothing is stored.
        mainUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_FILE_URL, "");


        // Kept so loadApp can check the launch intent's refresh extra.
        UrlIntent = getIntent();
        simpleProgressbar = findViewById(R.id.SimpleProgressBar);
        errorReloadButton = findViewById(R.id.reloadButton);
        errorLayout = findViewById(R.id.errorLayout);
        errorcode = findViewById(R.id.errorinfo);
        webView = findViewById(R.id.webview);
        swipeView = findViewById(R.id.swipeLayout);
        errorExitButton = findViewById(R.id.errorlayoutExitButton);
        errorHomeButton = findViewById(R.id.errorlayouHomeButton);
        bottom_toolbar_layout = findViewById(R.id.bottom_toolbar_container);

        if (SwingVariable.ADV_BACKGROUND_COLOR_TOOLBAR != null) {
            bottom_toolbar_layout.setBackgroundColor(Color.parseColor(SwingVariable.ADV_BACKGROUND_COLOR_TOOLBAR));
        }

        menu_layout = findViewById(R.id.recycler_menu_layout);

        menu_page_home_item = findViewById(R.id.menu_page_home);
        menu_page_home_item.setOnClickListener(itemClick);

        // Pull-to-refresh starts disabled here; InitiateComponents enables it when the feature is
        // on, and the scroll listener then keeps it on only at the top of the page.
        swipeView.setEnabled(false);
        swipeView.setRefreshing(false);

        // Same toolbar mode selection as updateAppForUi; in the last branch autoHideBottomToolbar
        // keeps its initial false.
        if (SwingVariable.IS_HIDE_TOOLBAR) {

            autoHideBottomToolbar = false;
            bottom_toolbar_layout.setVisibility(View.GONE);

        } else if (SwingVariable.IS_AUTOHIDE_TOOLBAR) {
            bottom_toolbar_layout.setVisibility(View.VISIBLE);
            autoHideBottomToolbar = true;

        } else {
            bottom_toolbar_layout.setVisibility(View.VISIBLE);
        }

        // With a custom loading icon, a transparent non-focusable dialog replaces the horizontal
        // bar, and key input keeps going to the window behind it.
        if (SwingVariable.IS_EXIST_CUSTOM_LOADING_ICON) {

            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(R.layout.loading_dialog);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            horizontalProgressBar.setVisibility(View.GONE);
        } else {

            // Without the custom icon, a false IS_SHOW_PROGRESS_BAR turns the horizontal bar off
            // and stops onProgressChanged from updating it.
            if (!SwingVariable.IS_SHOW_PROGRESS_BAR) {
                showHorizontalProgress = false;
                horizontalProgressBar.setVisibility(View.GONE);
            }
        }


        // These calls need the views found above; InitiatePreferences runs before
        // InitiateComponents and InitiateAds because they read the switches it sets.
        InitiatePreferences();

        InitiateComponents();

        InitiateAds();



        // The logic module attaches itself to mainWebviewLayout, which was looked up above.
        InitLogicModule();

        // The control is bound to the main WebView before the JavaScript interfaces are added.
        swingWebViewControl.init(this, webView);

        // Unless the system font size is wanted, text zoom is pinned at 100% so the page ignores
        // the user's font scale.
        if (!SwingVariable.IS_USE_SYSTEM_FONT_SIZE) {
            webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
            webView.getSettings().setTextZoom(100);
        }

        // Pages reach the bridges under the names Android, SwingJavascriptInterface, AndroidStep,
        // AnalyticsWebInterface and SwingTTS.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");

        SwingJavaScriptModule swingJavaScriptModule = new SwingJavaScriptModule(this, webView);
        webView.addJavascriptInterface(swingJavaScriptModule, "SwingJavascriptInterface");

        // The same SwingJavaScriptModule is also registered with the control, where
        // onActivityResult fetches it by name to deliver scan and popup results.
        swingWebViewControl.addJavascriptInterface(swingJavaScriptModule, "SwingJavascriptInterface");

        webView.addJavascriptInterface(new StepJsInterface(this, webView), "AndroidStep");

        webView.addJavascriptInterface(new AnalyticsWebInterface(this), "AnalyticsWebInterface");

        webView.addJavascriptInterface(new SpeechSynthesisJsInterface(this, webView), "SwingTTS");

        webView.setScrollViewCallbacks(this);

        // A long press on an image offers to save it: DownloadUtils fetches the image URL from the
        // hit test and stores it as download_ plus a yyyyMMdd_HHmmss timestamp plus .jpg. Other
        // targets return false so default long-press handling continues.
        webView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();

                        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                            AlertDialog.Builder ald = new AlertDialog.Builder(WebActivity.this);

                            final String[] lngItems = {getResources().getString(R.string.save_photo)};

                            ald.setItems(lngItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {


                                    DownloadUtils downloadUtils = new DownloadUtils(WebActivity.this);

                                    String url = hitTestResult.getExtra();

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                                    String fileName = "download_" + sdf.format(new Date()) + ".jpg";

                                    downloadUtils.downloadAndRun(url, fileName);

                                }
                            });

                                ald.create().show();
                                return true;

                        }

                return false;
            }
        });

        // When pull-to-refresh is on, it is enabled only while the page is scrolled to the top, so
        // pulling down mid-page scrolls instead of refreshing.
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                if (enableSwipeRefresh) {
                    if (webView.getScrollY() == 0)
                        swipeView.setEnabled(true);
                    else
                        swipeView.setEnabled(false);
                }

            }
        });


        // Optional custom command hook, looked up by name
        try {
            // getMethod finds public methods only; when no getCustomCommandInterfaceImpl exists,
            // NoSuchMethodException lands in the empty catch and setup continues. The invocation's
            // return value is ignored.
            final Method mGetCustomCommandInterfaceImpl = getClass().getMethod(
                    "getCustomCommandInterfaceImpl");

            if (mGetCustomCommandInterfaceImpl != null) {
                mGetCustomCommandInterfaceImpl.invoke(this);
            }
        } catch (Exception e) {
        }

        // When a startup permission request is made, loadApp waits for onRequestPermissionsResult.
        if (!InitiatePermissions()){
            loadApp();
        }
    }

    /**
     * On each page start the toolbar is rebuilt: UpdateBookMarkIcon does it after refreshing the
     * bookmark state when bookmarks are stored, otherwise RebuildToolbar is called directly, so
     * the back and forward icons follow the new history.
     */
    @Override
    public void webViewChange(View webView, String url, String param) {

        if ("onPageStarted".equals(param)) {
            try {
                if(!UpdateBookMarkIcon()) {
                    RebuildToolbar();
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Creates a new popup WebView on top of any open ones and hands it to the WebView that asked
     * for a new window. The previous popup is detached from mContainer but stays on popupStack,
     * and the main toolbar is hidden while popups are shown.
     */
    public void openPopupWindow(WebView view, boolean isDialog, Message resultMsg) {
        // Reassigns preferences to this activity's private file and records proshow=show, which
        // onProgressChanged reads to drive the window progress bar.
        preferences = getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putString("proshow", "show").apply();
        windowContainer.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);


        bottom_toolbar_layout.setVisibility(View.GONE);

        if (mWebviewPop != null) {

            mContainer.removeView(mWebviewPop);
        }

        // Each popup is pushed onto popupStack and becomes mWebviewPop, so ClosePopupWindow can
        // return to the one below.
        mWebviewPop = new SwingWebView(mContext, false);
        popupStack.push(mWebviewPop);

        // These settings let pages in the popup open windows of their own without a user gesture.
        mWebviewPop.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebviewPop.getSettings().setSupportMultipleWindows(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Cookies, third-party ones included, are accepted for the popup.
        cookieManager.setAcceptThirdPartyCookies(mWebviewPop, true);
        mWebviewPop.setHorizontalScrollBarEnabled(false);
        mWebviewPop.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));



        mWebviewPop.addJavascriptInterface(new JavaScriptInterface(this), "Android");


        // The popup gets its own client reporting page events to this activity, and its chrome
        // client forwards progress to onProgressChanged and ignores titles.
        SwingWebClient swingWebClient = new SwingWebClient(this);
        swingWebClient.setWebViewChangeInterface(this);
        mWebviewPop.setWebViewClient(swingWebClient);
        mWebviewPop.setWebChromeClient(new SwingWebChromeClient(this, swingWebViewControl, new WebViewChromeEventInterface() {
            @Override
            public void onProgressChanged(WebView webview, int newProgress) {
                try {

                    WebActivity.this.onProgressChanged(webview, newProgress);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String titleString) {

            }
        }));
        // Downloads started in the popup go through Downloader.
        mWebviewPop.setDownloadListener(new Downloader(this, mWebviewPop));

        // Same image save action as the main WebView's long press, using the pressed popup's hit
        // test.
        mWebviewPop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();

                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

                    AlertDialog.Builder ald = new AlertDialog.Builder(WebActivity.this);

                    final String[] lngItems = {getResources().getString(R.string.save_photo)};

                    ald.setItems(lngItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            DownloadUtils downloadUtils = new DownloadUtils(WebActivity.this);

                            String url = hitTestResult.getExtra();

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
                            String fileName = "download_" + sdf.format(new Date()) + ".jpg";

                            downloadUtils.downloadAndRun(url, fileName);

                        }
                    });

                    ald.create().show();
                    return true;

                }
                return false;
            }
        });

        // The transport in resultMsg receives the new WebView and sendToTarget completes the
        // window request; this comes last so the popup is configured and attached before content
        // loads into it.
        mContainer.addView(mWebviewPop);
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(mWebviewPop);
        resultMsg.sendToTarget();
    }

    /**
     * Called for a new-window request; a null view is ignored and resultMsg is not sent. The main
     * WebView is made fully transparent before the popup opens on the UI thread, and closing the
     * last popup restores it.
     */
    @Override
    public void createPopupWindow(WebView view, boolean isDialog, Message resultMsg) {

        if(view == null)        return;


        webView.setAlpha(0);
        runOnUiThread(() -> {
            openPopupWindow(view, isDialog, resultMsg);
        });


    }

    /**
     * A window closed by its own page goes through the same stack handling as the back key.
     */
    @Override
    public void closeSubWebView(WebView view) {

        ClosePopupWindow(view);

    }

    public final void hideMenu(View v) {

        v.setVisibility(View.GONE);
    }

    /**
     * Recomputes bookmarkExist for the current URL from the stored links array and rebuilds the
     * toolbar. It returns true only when all three bookmark arrays exist; otherwise nothing
     * changes and the caller rebuilds instead.
     */
    public boolean UpdateBookMarkIcon() {
        String current_page_url = webView.getUrl();
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE);
        String jsonLink = sharedPreferences.getString("links", null);
        String jsonTitle = sharedPreferences.getString("title", null);
        String bookmarkhost = sharedPreferences.getString("webhost", null);
        if (jsonLink != null && jsonTitle != null && bookmarkhost != null) {
            Gson gson = new Gson();

            ArrayList<String> linkList = gson.fromJson(jsonLink,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());

            if (linkList.contains(current_page_url)) {
                bookmarkExist = true;
            } else if (!linkList.contains(current_page_url)) {
                bookmarkExist = false;
            }
            RebuildToolbar();
            return true;
        }

        return false;

    }


    /**
     * Toggles the current page in the bookmark store. Links, titles and favicon hosts are parallel
     * JSON arrays under links, title and webhost, so removals and additions happen at the same
     * index in all three, and the first bookmark creates the arrays.
     */
    public final void saveBookmark() {
        String current_page_url = webView.getUrl();
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE);
        String jsonLink = sharedPreferences.getString("links", null);
        String jsonTitle = sharedPreferences.getString("title", null);
        String bookmarkhost = sharedPreferences.getString("webhost", null);
        if (jsonLink != null && jsonTitle != null && bookmarkhost != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            ArrayList<String> linkList = gson.fromJson(jsonLink, type);
            ArrayList<String> titleList = gson.fromJson(jsonTitle, type);
            ArrayList<String> bookmarkicon = gson.fromJson(bookmarkhost,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            // Already bookmarked: the entry is removed from all three arrays at its index in
            // links, then the toolbar is refreshed.
            if (linkList.contains(current_page_url)) {
                UpdateBookMarkIcon();
                int index = linkList.indexOf(current_page_url);
                linkList.remove(index);
                titleList.remove(index);
                bookmarkicon.remove(index);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("links", new Gson().toJson(linkList));
                editor.putString("title", new Gson().toJson(titleList));
                editor.putString("webhost", new Gson().toJson(bookmarkicon));
                editor.apply();
                // apply() updates the in-memory preferences at once, so this call reads the
                // shortened list and sets bookmarkExist to false.
                UpdateBookMarkIcon();

            } else {
                // New bookmark: the trimmed page title and host/favicon.ico, without a scheme, are
                // stored, then the confirmation dialog opens.
                linkList.add(current_page_url);
                titleList.add(webView.getTitle().trim());
                try {
                    URI uri = new URI(webView.getUrl());
                    String domain = uri.getHost() + "/favicon.ico";
                    bookmarkicon.add(domain);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("links", new Gson().toJson(linkList));
                editor.putString("title", new Gson().toJson(titleList));
                editor.putString("webhost", new Gson().toJson(bookmarkicon));
                editor.apply();
                bookmarkExist = true;
                UpdateBookMarkIcon();
                ShowBookmarkDialogue();
            }
        } else {
            ArrayList<String> linkList = new ArrayList<>();
            ArrayList<String> titleList = new ArrayList<>();
            ArrayList<String> bookmarkicon = new ArrayList<>();
            linkList.add(current_page_url);
            titleList.add(webView.getTitle());

            try {
                URI uri = new URI(webView.getUrl());
                String domain = uri.getHost() + "/favicon.ico";
                bookmarkicon.add(domain);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("links", new Gson().toJson(linkList));
            editor.putString("title", new Gson().toJson(titleList));
            editor.putString("webhost", new Gson().toJson(bookmarkicon));
            editor.apply();
            bookmarkExist = true;
            UpdateBookMarkIcon();
            ShowBookmarkDialogue();
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * Removes the bookmark whose link equals edtt from the three parallel arrays, matching by link
     * only. An unknown link leaves the arrays as they were, and they are written back unchanged.
     */
    public final void DeleteBookMark(String edt, String edtt, String edthost) {
        String current_page_url = edtt;
        SharedPreferences sharedPreferences = getSharedPreferences("PREFERENCES_NAME", MODE_PRIVATE);
        String jsonLink = sharedPreferences.getString("links", null);
        String jsonTitle = sharedPreferences.getString("title", null);
        String jsonHost = sharedPreferences.getString("webhost", null);
        if (jsonLink != null && jsonTitle != null && jsonHost != null) {
            Gson gson = new Gson();
            ArrayList<String> linkArray = gson.fromJson(jsonLink,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            ArrayList<String> titleArray = gson.fromJson(jsonTitle,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            ArrayList<String> hostArray = gson.fromJson(jsonHost,
                    new TypeToken<ArrayList<String>>() {
                    }.getType());
            int index = linkArray.indexOf(current_page_url);
            if (index >= 0) {
                linkArray.remove(index);
                titleArray.remove(index);
                hostArray.remove(index);
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("links", new Gson().toJson(linkArray));
            editor.putString("title", new Gson().toJson(titleArray));
            editor.putString("webhost", new Gson().toJson(hostArray));
            editor.apply();
        }
    }



    /**
     * Shows the bookmark confirmation layout on a transparent dialog stored in mydialog.
     */
    public final void ShowBookmarkDialogue() {
        mydialog = new Dialog(this);
        mydialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mydialog.setContentView(R.layout.bookmark_prompt);
        mydialog.show();
    }

    public SwingWebView getMainWebView() {
        return webView;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public JSONObject getPushData() {
        return pushData;
    }

    /**
     * Stores a push payload for onResume to run; null means nothing is pending.
     */
    public void setPushData(JSONObject pushData) {
        this.pushData = pushData;
    }

    /**
     * Routes permission results by request code: 303 resolves the web page's pending permission
     * request, 9004 answers a page plugin through a JavaScript callback, 333 continues startup
     * with loadApp whatever the answers were, and other codes go to the base class. Only the first
     * result decides granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_STORAGE_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }


        if (303 == requestCode) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // On a grant, a waiting permission callback receives the results once and is
                // cleared before the pending web request is resolved.
                if (SwingWebChromeClient.permissionCallBackInterface != null) {

                    SwingWebChromeClient.permissionCallBackInterface.doResult(requestCode, permissions, grantResults);

                    SwingWebChromeClient.permissionCallBackInterface = null;
                }

                try {
                    if (SwingWebChromeClient.currentPermissionRequest != null) {
                        if (SwingWebChromeClient.currentPermissionRequest instanceof PermissionRequest) {
                            final PermissionRequest myRequest = (PermissionRequest) SwingWebChromeClient.currentPermissionRequest;
                            // A WebView PermissionRequest is granted every resource it asked for.
                            myRequest.grant(myRequest.getResources());
                        } else if (SwingWebChromeClient.currentPermissionRequest instanceof HashMap) {
                            HashMap returnMap = (HashMap) SwingWebChromeClient.currentPermissionRequest;

                            if ("location".equals(returnMap.get("type"))) {
                                String origin = (String) returnMap.get("origin");
                                GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) returnMap.get("callback");
                                // A geolocation request stored as a map of type, origin and
                                // callback is allowed for that origin without retaining the
                                // choice.
                                callback.invoke(origin, true, false);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else {
                if (SwingWebChromeClient.currentPermissionRequest instanceof PermissionRequest) {
                    final PermissionRequest myRequest = (PermissionRequest) SwingWebChromeClient.currentPermissionRequest;
                    // On denial the web request is denied, and geolocation is refused with the
                    // refusal retained for the origin.
                    myRequest.deny();
                } else if (SwingWebChromeClient.currentPermissionRequest instanceof HashMap) {
                    HashMap returnMap = (HashMap) SwingWebChromeClient.currentPermissionRequest;

                    if ("location".equals(returnMap.get("type"))) {
                        String origin = (String) returnMap.get("origin");
                        GeolocationPermissions.Callback callback = (GeolocationPermissions.Callback) returnMap.get("callback");
                        callback.invoke(origin, false, true);
                    }

                } else if (SwingWebChromeClient.currentPermissionRequest == null && SwingWebChromeClient.permissionCallBackInterface != null) {
                    // With no pending web request, the waiting callback alone gets the denial.
                    SwingWebChromeClient.permissionCallBackInterface.doResult(requestCode, permissions, grantResults);
                    SwingWebChromeClient.permissionCallBackInterface = null;
                }
            }
        } else if (9004 == requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The answer is posted to the WebView's UI thread and passes granted or denied to
                // the page's stored requestPermission handler.
                webView.post(() -> webView.evaluateJavascript("javascript:swingWebViewPlugin.callbackStore['requestPermission']('granted')", null));
            } else {
                webView.post(() -> webView.evaluateJavascript("javascript:swingWebViewPlugin.callbackStore['requestPermission']('denied')", null));
            }
        } else if (requestCode == INITIAL_PERMISSION_REQUEST) {

            // Startup continues whether or not the user granted anything.
            loadApp();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Returns the _data column of the first row for a content URI, or null when the provider has
     * no such column.
     */
    public String getPathFromUri(Uri contentUri) {

        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        cursor.moveToNext();

        int column = cursor.getColumnIndex("_data");
        String path = column >= 0 ? cursor.getString(column) : null;

        cursor.close();

        return path;

    }


    /**
     * Routes activity results: 9010 delivers a barcode scan result and 9020 a fullscreen popup
     * result to the SwingJavaScriptModule registered with the control, while codes 1 and 2
     * complete web file chooser requests. A cancelled result sends null to the pending file
     * chooser callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9010) {

            boolean success = false;
            String barcodeContent = null;
            String barcodeFormat = null;
            boolean canceled = false;
            String errorMessage = null;

            // Without result data the scan is reported as failed and not cancelled, with null
            // content, format and error.
            if (data != null) {
                success = data.getBooleanExtra("success", false);
                barcodeContent = data.getStringExtra("data");
                barcodeFormat = data.getStringExtra("format");
                canceled = data.getBooleanExtra("cancelled", false);
                errorMessage = data.getStringExtra("error");
            }

            if (swingWebViewControl != null) {
                Object module = swingWebViewControl.getJavascriptInterface("SwingJavascriptInterface");

                if (module instanceof SwingJavaScriptModule) {
                    SwingJavaScriptModule jsModule = (SwingJavaScriptModule) module;
                    jsModule.onScanResult(success, barcodeContent, barcodeFormat, canceled, errorMessage);
                }

            }

            return;
        }

        if (requestCode == 9020) {
            Object module = swingWebViewControl.getJavascriptInterface("SwingJavascriptInterface");
            if (module instanceof SwingJavaScriptModule && data != null) {
                ((SwingJavaScriptModule) module).onPopupResult("fullscreen", data.getStringExtra("action"));
            }
            return;
        }


        // The chrome client whose file chooser started this result is fetched from the control.
        SwingWebChromeClient webChromeClient = swingWebViewControl.getCurrentWebChromeClientForResult();


        if (resultCode == Activity.RESULT_OK) {
            // Code 1 serves the single-argument callback: a single data URI wins over multiple
            // clip items, and with neither the callback gets null.
            if (requestCode == 1) {
                if (webChromeClient.getFilePathCallbackNormal() == null) {
                    return;
                }

                Uri[] results = null;

                String dataString;

                if (data.getDataString() != null) {
                    dataString = data.getDataString();

                    results = new Uri[]{
                            Uri.parse(dataString)
                    };
                } else if (data.getClipData() != null) {
                    int numSelectedFiles = data.getClipData().getItemCount();

                    results = new Uri[numSelectedFiles];

                    for (int i = 0; i < numSelectedFiles; i++) {
                        results[i] = data.getClipData().getItemAt(i).getUri();
                    }
                }

                webChromeClient.getFilePathCallbackNormal().onReceiveValue(results);

                // The callback is cleared after use so the next chooser request can set a new one.
                webChromeClient.setFilePathCallbackNormal(null);
            } else if (requestCode == 2) {
                if (webChromeClient.getFilePathCallbackLollipop() == null) {
                    return;
                }

                Uri[] results = null;

                // No returned URI plus a non-empty camera file means a photo was taken: the file
                // URI is put into the intent, parsed as a normal result, and the stored URI is
                // cleared.
                if ((data == null || data.getData() == null) && (data == null || data.getClipData() == null) && swingWebViewControl.getCameraImageUri() != null && new File(swingWebViewControl.getCameraImageUri().getPath()).length() > 0) {
                    if (data == null) {
                        data = new Intent();
                    }

                    if (data.getData() == null) {
                        data.setData(swingWebViewControl.getCameraImageUri());
                    }

                    webChromeClient.getFilePathCallbackLollipop().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));

                    webChromeClient.setFilePathCallbackLollipop(null);

                    swingWebViewControl.setCameraImageUri(null);
                } else if ((data == null || data.getData() == null) && (data == null || data.getClipData() == null) && swingWebViewControl.getVideoCaptureImageUri() != null && new File(swingWebViewControl.getVideoCaptureImageUri().getPath()).length() > 0) {
                    if (data == null) {
                        data = new Intent();
                    }

                    if (data.getData() == null) {
                        data.setData(swingWebViewControl.getVideoCaptureImageUri());
                    }

                    webChromeClient.getFilePathCallbackLollipop().onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));

                    webChromeClient.setFilePathCallbackLollipop(null);

                    swingWebViewControl.setVideoCaptureImageUri(null);
                } else {
                    // A picker result: several clip items become an array, otherwise the single
                    // data URI is used, and with neither the callback receives null.
                    if (data != null) {
                        if (data.getClipData() != null) {
                            int count = data.getClipData().getItemCount();

                            results = new Uri[count];

                            for (int i = 0; i < count; i++) {
                                results[i] = data.getClipData().getItemAt(i).getUri();

                                Log.d("image load", results[i].toString());
                            }
                        } else if (data.getData() != null) {
                            results = new Uri[]{data.getData()};
                        }

                        if (webChromeClient.getFilePathCallbackLollipop() != null) {
                            webChromeClient.getFilePathCallbackLollipop().onReceiveValue(results);
                            webChromeClient.setFilePathCallbackLollipop(null);
                        }
                    } else {
                        if (data == null) {
                            Uri photoUri = null;

                            if (DocumentFile.fromSingleUri(this, swingWebViewControl.getCameraImageUri()).exists() && DocumentFile.fromSingleUri(this, swingWebViewControl.getCameraImageUri()).length() > 0) {
                                photoUri = swingWebViewControl.getCameraImageUri();
                            } else if (DocumentFile.fromSingleUri(this, swingWebViewControl.getVideoCaptureImageUri()).exists() && DocumentFile.fromSingleUri(this, swingWebViewControl.getVideoCaptureImageUri()).length() > 0) {
                                photoUri = swingWebViewControl.getVideoCaptureImageUri();
                            }

                            if (photoUri == null) {
                                return;
                            }

                            results = new Uri[]{photoUri};
                        } else if (data.getDataString() != null) {
                            results = new Uri[]{
                                    Uri.parse(data.getDataString())
                            };
                        } else if (data.getClipData() != null) {
                            int numSelectedFiles = data.getClipData().getItemCount();

                            results = new Uri[numSelectedFiles];

                            for (int i = 0; i < numSelectedFiles; i++) {
                                results[i] = data.getClipData().getItemAt(i).getUri();
                            }
                        }
                        webChromeClient.getFilePathCallbackLollipop().onReceiveValue(results);
                        webChromeClient.setFilePathCallbackLollipop(null);
                    }
                }
            }
        } else {
            // WebView expects onReceiveValue even for a cancel; passing null lets the page open
            // the chooser again.
            if (webChromeClient.getFilePathCallbackLollipop() != null) {
                webChromeClient.getFilePathCallbackLollipop().onReceiveValue(null);
                webChromeClient.setFilePathCallbackLollipop(null);
            }
            super.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Creates an empty temp file in the public Pictures folder named img_ plus a yyyyMMdd_HHmmss
     * timestamp, a random suffix and .jpg.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    /**
     * Back handling in order: close the side menu, then step back in or close the top popup, then
     * go back in the main history, and at the start of history run the exit flow.
     */
    @Override
    public void onBackPressed() {
        if (menu_layout.isShown()) {
            menu_layout.setVisibility(View.GONE);
        } else if (windowContainer.getVisibility() == View.VISIBLE) {
            // A popup with history goes back, letting its page intercept first; otherwise the top
            // popup is closed.
            if (mWebviewPop.canGoBack()) {
                goBackForPopupWebView();
            } else {
                ClosePopupWindow(null);
            }
        } else if (windowContainer.getVisibility() == View.GONE) {


            if (webView.canGoBack()) {
                WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
                // When the only earlier entry is about:blank at index 0, the page counts as the
                // start: history is cleared, the cache optionally cleared, and the exit flow runs
                // instead of returning to the blank page.
                if (mWebBackForwardList.getSize() >= 2 && mWebBackForwardList.getCurrentIndex() == 1) {

                    if ("about:blank".equals(mWebBackForwardList.getItemAtIndex(0).getOriginalUrl())) {

                        webView.clearHistory();

                        if (clearCacheOnExit) {
                            webView.clearCache(true);
                        }

                        checkAppExit();
                    } else {
                        goBackForWebView();
                    }

                } else {
                    // After a normal back step the connection check runs; a true result shows a
                    // toast, otherwise the error layout is hidden.
                    goBackForWebView();
                    if (DetectConnection.checkInternetConnection(mContext)) {
                        Toast.makeText(getApplicationContext(), "No Internet!", Toast.LENGTH_SHORT).show();
                    } else {
                        errorLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                if (clearCacheOnExit) {
                    webView.clearCache(true);
                }

                checkAppExit();
            }
        }
    }

    /**
     * Asks the popup page whether swingWebViewPlugin.eventStore.backEvent is a function.
     * evaluateJavascript returns the value JSON-encoded as a string, so a boolean true arrives as
     * "true" and the page handler then runs instead of native back. The answer arrives
     * asynchronously on the UI thread.
     */
    public final void goBackForPopupWebView() {
        mWebviewPop.evaluateJavascript("( window.swingWebViewPlugin == null ) ? false : (typeof swingWebViewPlugin.eventStore['backEvent'] == 'function')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if ("true".equals(s)) {
                    mWebviewPop.evaluateJavascript("swingWebViewPlugin.eventStore['backEvent']();", null);
                } else {
                    mWebviewPop.goBack();
                }
            }
        });
    }

    /**
     * Same check as goBackForPopupWebView, applied to the main WebView.
     */
    public final void goBackForWebView() {
        webView.evaluateJavascript("( window.swingWebViewPlugin == null ) ? false : (typeof swingWebViewPlugin.eventStore['backEvent'] == 'function')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                if ("true".equals(s)) {
                    webView.evaluateJavascript("swingWebViewPlugin.eventStore['backEvent']();", null);
                } else {
                    webView.goBack();
                }
            }
        });
    }

    /**
     * With askToExit a confirmation dialog decides; otherwise a page handler at
     * eventStore.backExitEvent takes over when present, and finish runs when it is not.
     */
    public final void checkAppExit() {
        if (askToExit) {
            ShowExitDialogue();
        } else {

            webView.evaluateJavascript("( window.swingWebViewPlugin == null ) ? false : (typeof swingWebViewPlugin.eventStore['backExitEvent'] == 'function')", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {
                    if ("true".equals(s)) {
                        webView.evaluateJavascript("swingWebViewPlugin.eventStore['backExitEvent']();", null);
                    } else {
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Calls the base finish directly, skipping the intent reset and System.exit in the override.
     */
    public void finishActivity() {
        super.finish();
    }

    /**
     * Replaces the intent with an empty one before finishing, so later getIntent calls see no data
     * or extras. It then ends the process in preview mode or whenever APP_ID differs from the
     * literal YOUR_APP_ID.
     */
    @Override
    public void finish() {

        Intent finishIntent = new Intent();

        setIntent(finishIntent);

        super.finish();

        if (SwingVariable.IS_PREVIEW_MODE || !SwingVariable.APP_ID.equals("YOUR_APP_ID")) {
            System.exit(0);
        }

    }


    /**
     * Yes exits the process directly without calling finish; No just closes the dialog.
     */
    public final void ShowExitDialogue() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_title))
                .setMessage(getString(R.string.exit_message))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.exit(0);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Closes every popup: all WebViews on popupStack are destroyed, or mWebviewPop alone when the
     * stack is empty. The main view, toolbar and progress bars are then restored and proshow is
     * set to noshow.
     */
    public void onClickButtonClosePopupWindow(View v) {
        if (popupStack.empty()) {
            mWebviewPop.destroy();
        } else {
            while (!popupStack.empty()) {
                WebView webViewElement = popupStack.pop();

                webViewElement.destroy();
            }
        }

        popupStack.clear();
        // Undoes the zero alpha that createPopupWindow set on the main WebView.
        webView.setAlpha(10);
        overlayLayout.setVisibility(View.GONE);

        if (!SwingVariable.IS_HIDE_TOOLBAR) {
            bottom_toolbar_layout.setVisibility(View.VISIBLE);
        }

        windowProgressbar.setVisibility(View.GONE);
        simpleProgressbar.setVisibility(View.GONE);

        preferences = getPreferences(Context.MODE_PRIVATE);
        preferences.edit().putString("proshow", "noshow").apply();
        // Removing all views from mContainer and hiding windowContainer returns the screen to the
        // main WebView.
        mContainer.removeAllViews();
        windowContainer.setVisibility(View.GONE);
    }


    /**
     * Closes one popup and does nothing when the stack is empty. With one popup left it restores
     * the main screen as the close button does. With more, closing the top or passing null
     * destroys the top and reattaches the one below, while closing a lower popup removes it from
     * the stack without changing what is shown.
     */
    public void ClosePopupWindow(WebView popupwindow) {
        if (popupStack.isEmpty()) {
            return;
        }

        if (popupStack.size() <= 1) {
            webView.setAlpha(10);
            overlayLayout.setVisibility(View.GONE);

            if (!SwingVariable.IS_HIDE_TOOLBAR) {
                bottom_toolbar_layout.setVisibility(View.VISIBLE);
            }
            windowProgressbar.setVisibility(View.GONE);
            simpleProgressbar.setVisibility(View.GONE);
            preferences = getPreferences(Context.MODE_PRIVATE);
            preferences.edit().putString("proshow", "noshow").apply();
            mContainer.removeAllViews();
            windowContainer.setVisibility(View.GONE);
            mWebviewPop.destroy();
            popupStack.clear();
        } else {
            if (popupwindow == null || popupwindow == mWebviewPop) {
                WebView popWebView = popupStack.pop();

                popWebView.destroy();

                mContainer.removeView(popWebView);

                // The new top was detached by openPopupWindow when it was covered, so it is added
                // back to mContainer and becomes mWebviewPop.
                WebView newTopWebView = popupStack.lastElement();

                mWebviewPop = newTopWebView;

                mContainer.addView(mWebviewPop);

            } else {
                for (int i = 0; i < popupStack.size(); i++) {
                    WebView popupWebView = popupStack.get(i);

                    if (popupWebView == popupwindow) {
                        popupStack.remove(popupwindow);
                        popupWebView.destroy();
                    }
                }
            }
        }
    }


    /**
     * Stores dontshowagain in preferences, then sends ratings of 4 or 5 stars to the Play Store
     * page for this package and thanks other ratings with a toast; either way the rating dialog in
     * mydialog closes.
     */
    public void Ratenow(View view) {
        String value = String.valueOf(ratingbar.getRating());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("dontshowagain", true);
        editor.apply();
        String appPackageName = getPackageName();

        // getRating is formatted like 4.0, so only whole 4 and 5 star ratings match; 4.5 gets the
        // toast.
        if (value.matches("5.0") || value.matches("4.0")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            mydialog.dismiss();
        } else {
            Toast.makeText(mContext, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
            mydialog.dismiss();
        }
    }

    /**
     * Clears every entry in prefs and closes the rating dialog.
     */
    public void RatingNotnow(View view) {

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
        mydialog.dismiss();

    }

    /**
     * Drives the loading indicators from page progress for the main WebView and popups. At 100 the
     * custom loading dialog is hidden if it exists, otherwise the window, simple and horizontal
     * bars are hidden. Below 100 the bars are shown only when no custom dialog exists.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        final String PREF_PROGRESS = "proshow";
        // proshow is show while popups are open, so the window progress bar is touched only then;
        // it is read from whichever preferences object the field currently holds.
        String name = preferences.getString(PREF_PROGRESS, "");

        if (showHorizontalProgress) {
            // The horizontal bar's value is updated at every step, even when a custom loading
            // dialog replaces the other indicators.
            horizontalProgressBar.setProgress(newProgress);
        }
        if (newProgress == 100) {

            if (loadingDialog != null && SwingVariable.IS_EXIST_CUSTOM_LOADING_ICON) {
                loadingDialog.hide();
            } else {
                if (name.equals("show")) {
                    windowProgressbar.setVisibility(View.GONE);
                }

                try {
                    if (showSimpleProgressBar) {
                        simpleProgressbar.setVisibility(View.GONE);
                    }
                    if (showHorizontalProgress) {
                        horizontalProgressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if (loadingDialog == null || !SwingVariable.IS_EXIST_CUSTOM_LOADING_ICON) {
            if (name.equals("show")) {
                windowProgressbar.setVisibility(View.VISIBLE);
            }


            try {
                if (showSimpleProgressBar) {
                    simpleProgressbar.setVisibility(View.VISIBLE);
                }
                if (showHorizontalProgress) {
                    horizontalProgressBar.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }


    /**
     * Replaces the page with about:blank, closes the top popup and shows the error layout with the
     * description. The reload button retries failingUrl unless the connection check returns true,
     * in which case it shows a toast.
     */
    public final void ShowErrorPage(final String failingUrl, String description) {
        webView.loadUrl("about:blank");

        try {
            // With several popups open only the top one closes; exceptions from closing are logged
            // so the error page still appears.
            ClosePopupWindow(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        errorLayout.setVisibility(View.VISIBLE);

        errorcode.setText(description);

        errorReloadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (DetectConnection.checkInternetConnection(mContext)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                } else {
                    webView.loadUrl(failingUrl);
                    errorLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Custom web events are passed unchanged to customWebViewEventHandler, and its result is
     * returned.
     */
    @Override
    public SwingWebViewChangeInterface.ResultModel webViewEvent(View webView, HashMap option, String eventCode) {
        return customWebViewEventHandler.webViewEvent(webView, option, eventCode);
    }


}
