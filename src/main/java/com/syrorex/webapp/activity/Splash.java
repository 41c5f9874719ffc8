/*
 * Shows a splash screen, waits a configured delay on a background thread, then fetches the app's
 * init JSON from the server and opens WebActivity, passing on any deep-link data, the "url" extra
 * and the "push_data" extra. A successful response is cached in default shared preferences under
 * "initData" and parsed by loadInitData into "homeUrl" and, on a detected first run,
 * "firstRunUrl". When the request fails or returns unparsable JSON, readInitDataFromLocal falls
 * back to that cache or shows a retry layout. When SwingVariable.IS_WEBVIEW_ONLY and IS_PERMERNENT
 * are both true, the server is skipped and the home URLs come from SwingVariable. If
 * SwingSingleton already holds a WebActivity, the splash forwards the intent to it and finishes at
 * once.
 */
package com.syrorex.webapp.activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.system.variable.Variable;
import com.syrorex.webapp.DetectConnection;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Package-named preference file that holds the "firstrun" flag. It is assigned in onCreate
     * before loadApp starts, because the splash thread and isFirstRun both read or write it.
     */
    public SharedPreferences prefs = null;
    /**
     * Application context passed to DetectConnection. A true result from that check is handled
     * everywhere in this class as having no connection.
     */
    public Context mContext;
    public Button error_retry_button;
    public LinearLayout api_error_layout;
    public TextView error_code_textview;
    public Timer internetTimer = new Timer();
    /**
     * Set true in onCreate just before loadApp. onResume rechecks the network and restarts loading
     * only while this is false.
     */
    public boolean isAvailableNetwork = false;
    /**
     * Init endpoint built once per instance; requestForHomeUrl appends the query string to it.
     */
    public String  initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/webview/v3_webview_init");
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first instance to start is recorded as the launch activity, so the forwarding branch
        // below can start WebActivity through it.
        if(SwingSingleton.getInstance().getLaunchActivity() == null) {
            SwingSingleton.getInstance().setLaunchActivity(this);
        }
        // An existing WebActivity means the app is already running. The new intent's deep-link
        // data, the remembered URL and the push payload are handed on, and this splash finishes
        // without showing its layout.
        if(SwingSingleton.getInstance().getWebActivity() != null) {
            Intent openActivity = new Intent(this, WebActivity.class);
            if(getIntent() != null && getIntent().getData() != null) {

                openActivity.setData(getIntent().getData());
            }
            if(SwingVariable.INIT_LOAD_URL != null){
                openActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
            }
            openActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));


            // Starting from the recorded launch activity keeps WebActivity in that activity's
            // task. Without one, NEW_TASK with REORDER_TO_FRONT brings an existing WebActivity
            // forward instead of stacking a new copy.
            if(SwingSingleton.getInstance().getLaunchActivity()  != null) {
                SwingSingleton.getInstance().getLaunchActivity().startActivity(openActivity);
            }
            else {
                openActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(openActivity);
            }
            finish();
            // Returning here skips the layout and the whole loading path for this instance.
            return;
        }
        setContentView(R.layout.activity_splash);
        String loadUrl = getIntent().getStringExtra("url");
        // Stored globally so that every later path that opens WebActivity, including the
        // forwarding branch on a later launch, passes the same "url" extra.
        if(loadUrl != null){
            SwingVariable.INIT_LOAD_URL = loadUrl;
        }
        // Channels exist only from API 26. Creating a channel whose ID already exists does not add
        // a second one, so this runs on every launch without making copies.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification Channel 설정
            NotificationChannel mChannel = new NotificationChannel(
                    "channel_id", "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(mChannel);
            // Notification Channel 설정
            NotificationChannel webviewChannel = new NotificationChannel(
                    "com.syrorex.custom.ANDROID", "com.syrorex.custom.ANDROID", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(webviewChannel);
        }


        try {
            // From API 30 the fullscreen window flag gives way to WindowInsetsController. The
            // status bar is hidden and can reappear briefly on a swipe. Any failure is only
            // printed, so the splash still loads.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController controller = getWindow().getInsetsController();
                if(controller != null) {
                    controller.hide(WindowInsets.Type.statusBars());
                    controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                }
            } else {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must run before loadApp, which reads "firstrun" from this file on its thread.
        prefs = this.getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, MODE_PRIVATE);
        Variable.APP_ID = SwingVariable.APP_ID;
        Variable.TMP_PW = "CHANGE_ME";

        // Records whether a drawable named "custom_loading" is bundled, for code that reads this
        // flag.
        SwingVariable.IS_EXIST_CUSTOM_LOADING_ICON = isResourceExist(this, "custom_loading");
        error_retry_button = findViewById(R.id.error_retry_btn);
        api_error_layout = findViewById(R.id.api_error_layout);
        error_code_textview = findViewById(R.id.error_code);

        // Retry button inside api_error_layout. readInitDataFromLocal makes that layout visible
        // when there is neither a fresh response nor a cached one.
        error_retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true check counts as no connection, so the user gets a toast and no request is
                // sent; otherwise the init request is sent again.
                if (DetectConnection.checkInternetConnection(mContext)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                } else {
                    requestForHomeUrl(initRequestUrl);

                }
            }
        });
        // Assigned after the listener is set but before loadApp, so every path that passes
        // mContext sees it set.
        mContext = getApplicationContext();
        isAvailableNetwork = true;
        loadApp();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets a return to this screen restart loading once a connection check finds the network
        // back; while the flag is true nothing happens.
        if (!isAvailableNetwork) {
            boolean isFailed = DetectConnection.checkInternetConnection(mContext);
            if (isFailed) {
                Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
            }else{
                isAvailableNetwork = true;
                loadApp();
            }
        }
    }

    /**
     * Runs the splash delay and the branch after it off the main thread. The request or the
     * WebActivity start happens in finally, so it goes ahead even when the sleep is interrupted.
     */
    public final void loadApp(){
        final int splashTimeOut = SwingVariable.SPLASH_TIMEOUT;
        Thread splashThread = new Thread() {
            int wait = 0;
            @Override
            public void run() {
                try {
                    super.run();
                    //splash를 유지할 시간이 0초 이상 이면 waiting 한다.
                    if(splashTimeOut > 0) {

                        //splash 지정시간을 지나야지 다음 intent로 넘어간다.
                        while (wait < splashTimeOut) {
                            // Waits in 100 ms steps until the elapsed count reaches the timeout,
                            // so the delay rounds up to a multiple of 100. For example, a
                            // SPLASH_TIMEOUT of 250 sleeps three times, for 300 ms in all. A
                            // timeout of zero or less skips the wait.
                            sleep(100);
                            wait += 100;
                        }
                    }
                } catch (Exception e) {
                    // an interrupted wait simply continues with the next screen
                } finally {
                    // The flag defaults to true until isFirstRun stores false, so a fresh install
                    // is marked as a first run here.
                    if (prefs.getBoolean("firstrun", true)) {
                        SwingVariable.IS_FIRST_RUN = true;
                    }
                    //IS_PERMANENT 가 true인 경우에만 initRequest 날리지 않고 바로 보여줌...
                    if(!SwingVariable.IS_WEBVIEW_ONLY || !SwingVariable.IS_PERMERNENT) {
                        // The network path runs unless IS_WEBVIEW_ONLY and IS_PERMERNENT are both
                        // true. Device info is posted without waiting for its answer, and the init
                        // request's callbacks then decide the next screen.
                        updateDeviceInfo();
                        //앱로딩이 다됬으면 초기화 데이터를 가져와서 이동한다.
                        requestForHomeUrl(initRequestUrl);
                        System.out.println("load request Url");


                    }else {
                        // Offline path: the home URLs come from SwingVariable instead of a server
                        // response, and isFirstRun decides whether "firstRunUrl" is stored as well
                        // as "homeUrl".
                        if(isFirstRun()){
                            SwingVariable.IS_FIRST_RUN = true;
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl",SwingVariable.WEBVIEW_FIRST_RUN_SRC).apply();
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl",SwingVariable.WEBVIEW_LOAD_SRC).apply();
                        }else {
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                        }
                        Intent openActivity = new Intent(Splash.this, WebActivity.class);
                        if(getIntent() != null && getIntent().getData() != null) {

                            openActivity.setData(getIntent().getData());
                        }
                        if(SwingVariable.INIT_LOAD_URL != null){
                            openActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                        }
                        openActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                        SwingSingleton.isAppInitialized = true;
                        startActivity(openActivity);
                        finish();
                    }
                }
            }
        };
        splashThread.start();
    }
    /**
     * Fallback used when the init request fails or its body is not valid JSON. A non-empty cached
     * "initData" string is parsed and processed exactly like a fresh response, then WebActivity
     * opens; an empty cache leaves the user on the splash.
     */
    public final void readInitDataFromLocal(){
        try{
            String responseString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("initData", "");
            if(responseString != null && !"".equals(responseString)) {
                JSONObject returnJsonObj = new JSONObject(responseString);
                SwingSingleton.getInstance().setInitData(returnJsonObj);
                loadInitData();

                Intent openActivity = new Intent(this, WebActivity.class);
                if(getIntent() != null && getIntent().getData() != null) {

                    openActivity.setData(getIntent().getData());
                }
                if(SwingVariable.INIT_LOAD_URL != null){
                    openActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                }
                openActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                SwingSingleton.isAppInitialized = true;
                startActivity(openActivity);
                finish();
            }
            else {
                // Without a cache the user sees either a connection toast or the error layout with
                // its retry button. If the cached text fails to parse, the error is only printed
                // and neither appears.
                if(DetectConnection.checkInternetConnection(mContext)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }else {
                    api_error_layout.setVisibility(View.VISIBLE);
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Reads "main_home" from the init JSON held in SwingSingleton. "linkMeta" is itself a JSON
     * string, and its "webviewUrlFirstRun" is taken only when "webviewSpecificUrlYn" equals "Y". A
     * missing "main_home" or a missing key among its three throws JSONException, which is printed,
     * and no URL is stored.
     */
    public final void loadInitData(){

        try {
            JSONObject initData = SwingSingleton.getInstance().getInitData();

            JSONObject mainHomeObj = (JSONObject)initData.get("main_home");

            String menuFlag = mainHomeObj.getString("menuFlag");
            String linkUrl = mainHomeObj.getString("linkUrl");
            String linkMeta = mainHomeObj.getString("linkMeta");
            String firstRunUrl=  null;
            // An unparsable linkMeta only leaves firstRunUrl null; homeUrl is still stored below.
            try {
                JSONObject meta = new JSONObject(linkMeta);
                if(meta.has("webviewSpecificUrlYn") && "Y".equals(meta.getString("webviewSpecificUrlYn"))) {
                    firstRunUrl =  meta.getString("webviewUrlFirstRun");
                }
            } catch(Exception ex){
                System.out.println(ex);
            }

            // URLs are saved only when menuFlag is "MAIN_HOME"; any other value leaves the stored
            // homeUrl as it was.
            if("MAIN_HOME".equals(menuFlag)){
                // isFirstRun is evaluated before the null check, so its install-date bookkeeping
                // runs even when there is no first-run URL.
                if(isFirstRun() && firstRunUrl != null){
                    SwingVariable.IS_FIRST_RUN = true;
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl",firstRunUrl).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl",linkUrl).apply();
                }else {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
                }
            }

        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Decides a first run by comparing the package's firstInstallTime with an install date saved
     * in default preferences as a "yyyy/MM/dd HH:mm:ss" string. With no saved date, or a saved
     * date more than ten minutes from firstInstallTime, it saves the install time, sets "firstrun"
     * to false and returns true; otherwise it returns false. The next call after a true result
     * returns false, because the dates then match to within a second.
     */
    public final boolean isFirstRun()
    {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            long installDate = packageInfo.firstInstallTime;

            long gapTime = 1000 * 60 * 10;//10분


            String appInstallDateString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("app_install_date",null);
            if(appInstallDateString == null) {
                String datePattern = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
                String nowDateString = dateFormat.format(new Date(installDate));
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("app_install_date",nowDateString).apply();
                prefs.edit().putBoolean("firstrun", false).apply();
                return true;
            }else {
                String datePattern = "yyyy/MM/dd HH:mm:ss";
                SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
                Date appInstallDate = dateFormat.parse(appInstallDateString);
                // Saving to whole seconds drops at most 999 ms, far below the 600,000 ms limit.
                // For example, a saved 10:00:00 against a firstInstallTime of 10:15:00 gives a gap
                // of 900,000 ms, so the app counts as freshly installed.
                long gap = Math.abs(installDate - appInstallDate.getTime());

                if(gap > gapTime) {
                    String nowDateString = dateFormat.format(new Date(installDate));
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("app_install_date",nowDateString).apply();
                    prefs.edit().putBoolean("firstrun", false).apply();
                    return true;
                }
                else {
                    return false;
                }

            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Reached only when the package lookup or the date parsing throws, which counts as not a
        // first run.
        return false;
    }

    /**
     * Posts a device description to the server as form fields. The reply is only logged and errors
     * are only printed, so nothing here affects navigation.
     */
    public final void updateDeviceInfo() {
        String url = SwingVariable.getSwingAPIServerHttpUrl("/app_device/update-device");
        // Setting Params
        StringRequest myReq = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("error");
                    }
                }) {

            @Override
            public Map<String, String> getParams() {
                // The form body holds the app ID, the fixed platform "AND", the device UUID, an
                // empty metaValue, and deviceInfor, a JSON string of model, SDK level, release,
                // manufacturer, app version, radio version and package name.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("appId", SwingVariable.APP_ID); //Add the data you'd like to send to the server.
                MyData.put("platform", "AND");

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                int version = Build.VERSION.SDK_INT;
                String versionRelease = Build.VERSION.RELEASE;
                String baseVersion = Build.getRadioVersion();

                PackageInfo pInfo = null;
                try {
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String appVersion = pInfo.versionName;


                JSONObject rJsonObj = new JSONObject();
                try {
                    rJsonObj.put("model", model);
                    rJsonObj.put("sdk_version", version);
                    rJsonObj.put("version_release", versionRelease);
                    rJsonObj.put("manufacturer", manufacturer);
                    rJsonObj.put("app_version", appVersion);
                    rJsonObj.put("radio_version", baseVersion);
                    rJsonObj.put("package_name", pInfo.packageName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                MyData.put("deviceInfor", rJsonObj.toString());
                MyData.put("uuid",  SwingVariable.ANDROID_ID);
                MyData.put("metaValue",  "");

                return MyData;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        // Each call makes its own queue, and stopping it once the request finishes releases that
        // queue's worker threads.
        RequestQueue queue = Volley.newRequestQueue(this);

        // Volley grows the timeout by the multiplier after each failure. So 2000 ms with 3 retries
        // and a multiplier of 1.0 gives attempts that time out at 2000, 4000, 8000 and 16000 ms.
        myReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                3,
                1.0f));
        queue.add(myReq);
        queue.addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<String>() {
                    @Override
                    public void onRequestFinished(Request<String> request) {
                        queue.stop();
                    }
                });
    }

    /**
     * getIdentifier returns 0 when the package has no resource of that name and type. Any
     * exception is also reported as absent.
     */
    public boolean isResourceExist(Context context, String name) {
        try {
            int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resId != 0) {
                //리소스가 있을 경우
                return true;
            }
            //리소스가 없을 경우
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    /**
     * Builds a query such as url?app=<APP_ID>&menu=<PT_TYPE>&version_value=1.2&platform=AND and
     * sends a GET. On success it parses the body, stores it in SwingSingleton, caches the raw text
     * under "initData", runs loadInitData and opens WebActivity. An invalid JSON body or a network
     * error falls back to readInitDataFromLocal.
     */
    public final void requestForHomeUrl(final String url) {

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String appVersion = packageInfo.versionName;
        //미리보기 모드인 경우 버전값 변경
        if(SwingVariable.IS_PREVIEW_MODE && !SwingVariable.APP_ID.equals("YOUR_APP_ID")) {
            appVersion = "0.1";
        }

        String initAppUrl = url + "?app=" + SwingVariable.APP_ID + "&menu=" + SwingVariable.PT_TYPE + "&version_value=" + appVersion + "&platform=AND";

        StringRequest myReq = new StringRequest(Request.Method.GET,
                initAppUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);

                        try {
                            JSONObject returnJsonObj = new JSONObject(response);
                            SwingSingleton.getInstance().setInitData(returnJsonObj);

                            // Cached before loadInitData so a later failed request can fall back
                            // to this exact response.
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("initData",response).apply();
                            loadInitData();

                            Intent openActivity = new Intent(Splash.this, WebActivity.class);
                            if(getIntent() != null && getIntent().getData() != null) {

                                openActivity.setData(getIntent().getData());
                            }
                            if(SwingVariable.INIT_LOAD_URL != null){
                                openActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }
                            openActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            SwingSingleton.isAppInitialized = true;
                            startActivity(openActivity);
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            readInitDataFromLocal();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        readInitDataFromLocal();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app-id", SwingVariable.APP_ID);
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        RequestQueue queue = Volley.newRequestQueue(this);

        // With a cache present the request gives up fast (500 ms, then one retry at 1000 ms) and
        // the cached data takes over. Without a cache it waits through 2000, 4000 and 8000 ms
        // before the error layout appears.
        String cachedResult = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("initData", "");

        if(cachedResult != null && !"".equals(cachedResult)){
            myReq.setRetryPolicy(new DefaultRetryPolicy(500,
                    1,
                    1.0f));
        }else {
            myReq.setRetryPolicy(new DefaultRetryPolicy(2000,
                    2,
                    1.0f));
        }

        queue.add(myReq);
        // Stops this call's own queue once its single request finishes, as updateDeviceInfo does.
        queue.addRequestFinishedListener(
                new RequestQueue.RequestFinishedListener<String>() {
                    @Override
                    public void onRequestFinished(Request<String> request) {
                        queue.stop();
                    }
                });
    }
    /**
     * Only delegates to the superclass; the splash takes no action on permission or activity
     * results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
