/*
 * Tracks whether the app is in the foreground, and which activity is current, by counting started
 * activities. On startup it logs signing-key hashes, sets up the Facebook SDK, records the device
 * ID and package name, optionally builds the ad handler, and loads saved user data. When the push
 * block runs, OneSignal handlers either pass payloads to SwingCommonClient.runPushNotification
 * in-app or launch WebActivity or Splash with the payload attached, choosing by the static
 * foreground state. The OneSignal user id is stored in SwingSingleton as the device token and sent
 * to the server at startup and whenever the subscription turns on. The static isForeground and
 * currentActivity fields are what the push handlers read to make their choice.
 */
package com.syrorex.webapp.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.onesignal.OSDeviceState;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OSPermissionObserver;
import com.onesignal.OSPermissionStateChanges;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;
import com.syrorex.network.SwingCommonClient;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.lang.reflect.Constructor;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks, LifecycleObserver, OSSubscriptionObserver, OSPermissionObserver {

    /**
     * Static so the push handlers, which run outside any activity, can read it; true while at
     * least one activity is started.
     */
    public static boolean isForeground = false;
    public int activityReferences = 0;
    public boolean isActivityChangingConfigurations = false;
    /**
     * Counts activities between onActivityStarted and onActivityStopped. For example, A starts
     * (1), A opens B, B starts (2), A stops (1), so the app stays foreground across the switch;
     * pressing Home then stops B (0) and the app goes to background.
     */
    public int runningActivities = 0;
    /**
     * Set to the last activity started or resumed; the opened-notification handler checks it to
     * choose between in-app handling and launching WebActivity or Splash.
     */
    public static Activity currentActivity;

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle bundle) {
    }

    /**
     * Called for each activity start once registered in onCreate; the first start after a count of
     * 0 marks the app foreground.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        currentActivity = activity;
        runningActivities++;

        if (!isForeground) {
            if (runningActivities > 0) {
                isForeground = true;
            }
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        System.out.println("onActivityPaused");
    }

    /**
     * Mirrors onActivityStarted: isForeground turns false only when the count falls back to 0.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        System.out.println("onActivityStopped");

        runningActivities--;

        if (isForeground) {
            if (runningActivities == 0) {
                isForeground = false;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {
        System.out.println("onActivitySaveInstanceState");
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        System.out.println("onActivityDestroyed");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
    }



    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Logs a Base64 SHA-1 digest of each signing certificate under the tag "KeyHash:"; a
            // missing package or digest algorithm is ignored so startup continues.
            PackageInfo info = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }

        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }

        // Must run before any activity starts, otherwise the running-activity count and
        // currentActivity would miss that activity.
        registerActivityLifecycleCallbacks(this);

        String fb_app_id = getString(R.string.facebook_app_id);
        String fb_cl_token = getString(R.string.facebook_client_token);

        // The Facebook SDK is set up only when both the app id and client token resources are
        // non-empty.
        if (fb_app_id != null && !"".equals(fb_app_id) && fb_cl_token != null && !"".equals(fb_cl_token)) {
            FacebookSdk.setAutoInitEnabled(true);
            FacebookSdk.fullyInitialize();
        }

        SwingVariable.ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SwingVariable.ANDROID_PACKAGE_NAME = getPackageName();

        // 광고를 사용하는 앱이면...
        if (SwingVariable.IS_USE_ADMOB) {
            // AdmobHandler 객체를 리플렉션으로 생성한다..
            try {
                // Builds the handler by class name through its public no-arg constructor and casts
                // it to AdmobInterface; any failure (class not found, wrong type, constructor
                // error) is printed and startup continues.
                Class<?> clazz = Class.forName("com.syrorex.webapp.admob.AdmobHandler");
                Constructor<?> constructor = clazz.getConstructor();
                Object object = constructor.newInstance();

                SwingSingleton.getInstance().setAdmobInterface((AdmobInterface) object);
            } catch (Exception e) {
                e.printStackTrace();
            }

            /**
             * Admob App ID configuration
             */
            if (getString(R.string.appid) != null && !"".equals(getString(R.string.appid))) {
                // Ads are initialized only when the appid string resource is non-empty.
                SwingSingleton.getInstance().getAdmobInterface().initialize(this);
            }
        }


        // SharedPreferences에 저장된 사용자 정보를
        // SwingVariable과 SwingSingleton에 적용하는 코드
        SwingVariable.resetDataByUserData(this);

        // App 시작시 구글(원세이널) Push 서비스 시작...
        if (!"".equals("")) {
            // Runs after resetDataByUserData, so IS_NOTIFICATION_SETTING used for disablePush
            // already reflects the saved "Notification_switch_data" preference, which defaults to
            // "enabled".
            OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
            OneSignal.initWithContext(this);
            OneSignal.setAppId("");
            OneSignal.addSubscriptionObserver(this);
            OneSignal.addPermissionObserver(this);

            OneSignal.setNotificationWillShowInForegroundHandler(new OneSignal.OSNotificationWillShowInForegroundHandler() {
                @Override
                public void notificationWillShowInForeground(OSNotificationReceivedEvent notificationReceivedEvent) {
                    OSNotification notification = notificationReceivedEvent.getNotification();

                    // With IS_SHOW_FOREGROUND false, the received notification is shown as a
                    // system notification. Otherwise, completing with null suppresses it, and the
                    // payload goes straight to runPushNotification.
                    if (!SwingVariable.IS_SHOW_FOREGROUND) {
                        // 시스템 알림으로 표시
                        notificationReceivedEvent.complete(notification);
                    } else {
                        // 시스템 알림 대신 앱 안에서 처리
                        notificationReceivedEvent.complete(null);

                        // Additional data may be null; an empty object is used instead so title
                        // and body can still be added before convertOnsToModel turns it into a
                        // string map.
                        JSONObject dataObject = notification.getAdditionalData();

                        if (dataObject == null) {
                            dataObject = new JSONObject();
                        }

                        try {
                            dataObject.put("title", notification.getTitle());
                            dataObject.put("body", notification.getBody());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            HashMap<String, String> resultObject = SwingUtils.convertOnsToModel(dataObject);
                            SwingCommonClient.runPushNotification(resultObject, getBaseContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // 사용자의 알림 설정에 따라 PUSH를 활성/비활성화 한다.
            OneSignal.disablePush(!SwingVariable.IS_NOTIFICATION_SETTING);

            // Handles a tap on a notification; the payload is the additional data plus title and
            // body, built the same way as in the foreground handler.
            OneSignal.setNotificationOpenedHandler(new OneSignal.OSNotificationOpenedHandler() {
                @Override
                public void notificationOpened(OSNotificationOpenedResult result) {
                    JSONObject dataObject = result.getNotification().getAdditionalData();

                    if (dataObject == null) {
                        dataObject = new JSONObject();
                    }

                    try {
                        dataObject.put("title", result.getNotification().getTitle());
                        dataObject.put("body", result.getNotification().getBody());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The tap is handled in place, without starting an activity, only when the app
                    // is foreground and showing WebActivity.
                    if (MyApplication.isForeground && MyApplication.currentActivity != null && MyApplication.currentActivity instanceof WebActivity) {
                        try {
                            HashMap<String, String> resultObject = SwingUtils.convertOnsToModel(dataObject);
                            SwingCommonClient.runPushNotification(resultObject, getBaseContext());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent gotoSplashActivityIntent;

                        // If the app is in the background and WebActivity was the last activity,
                        // WebActivity is reopened; in any other case, including no activity yet,
                        // Splash is started. Both branches log the same message.
                        if (MyApplication.currentActivity != null && MyApplication.currentActivity instanceof WebActivity) {
                            gotoSplashActivityIntent = new Intent(getApplicationContext(), WebActivity.class);
                            Log.d("Activity", "Push - Splash Activity Start");
                        } else {
                            gotoSplashActivityIntent = new Intent(getApplicationContext(), Splash.class);
                            Log.d("Activity", "Push - Splash Activity Start");
                        }

                        // The payload travels as a JSON string extra under "push_data" for the
                        // started activity to read.
                        gotoSplashActivityIntent.putExtra("push_data", dataObject.toString());

                        // If SwingSingleton holds a launch activity, that activity starts the
                        // intent. Otherwise the application context starts it, which Android
                        // allows only with FLAG_ACTIVITY_NEW_TASK, and REORDER_TO_FRONT brings an
                        // existing instance forward rather than stacking a new one.
                        if (SwingSingleton.getInstance().getLaunchActivity() != null) {
                            SwingSingleton.getInstance().getLaunchActivity().startActivity(gotoSplashActivityIntent);
                        } else {
                            gotoSplashActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(gotoSplashActivityIntent);
                        }
                    }
                }
            });

            // The OneSignal user id serves as the device token: it is stored in SwingSingleton,
            // then sent to the server.
            OSDeviceState status = OneSignal.getDeviceState();
            String OneSignalDeviceId = status.getUserId();
            SwingSingleton.getInstance().setDeviceToken(OneSignalDeviceId);

            /**********  서버에 device token 값을 보낸다.  ***********/
            SwingCommonClient.updateDeviceTokenOperation(OneSignalDeviceId, getBaseContext());
        }
    }

    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {
        // The token is resent only on the transition from unsubscribed to subscribed, for example
        // after the user enables push; staying subscribed or unsubscribing only logs.
        if (!stateChanges.getFrom().isSubscribed() &&
                stateChanges.getTo().isSubscribed()) {
            // repeat the above

            String OneSignalDeviceId = stateChanges.getTo().getUserId();
            SwingSingleton.getInstance().setDeviceToken(OneSignalDeviceId);

            /**********  서버에 device token 값을 보낸다.  ***********/
            SwingCommonClient.updateDeviceTokenOperation(OneSignalDeviceId, getBaseContext());

        }
        Log.i("Debug", "onOSSubscriptionChanged: " + stateChanges);
    }

    @Override
    public void onOSPermissionChanged(OSPermissionStateChanges stateChanges) {
        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);
    }
}
