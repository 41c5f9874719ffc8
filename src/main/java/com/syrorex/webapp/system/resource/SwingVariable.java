package com.syrorex.webapp.system.resource;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.model.UserInfoModel;

/**
 * Static build-time configuration flags plus runtime state loaded from preferences; all fields are
 * mutable globals.
 */
public abstract class SwingVariable {

    public static String CERTIFICATE_SHA1 = "7587036CAD041A03824EE53F444A4B27790A7255";
    public static String STORE_SHA1 = "";

    // 디바이스 ID
    public static String ANDROID_ID = "";

    // 패키지 이름
    public static String ANDROID_PACKAGE_NAME = "";

    // WebView로 로드할 서버의 initial URL
    public static String INIT_LOAD_URL = null;

    public static String WEBVIEW_FIRST_RUN_SRC = "https://secure.portal.example/login";
    public static String WEBVIEW_LOAD_SRC = "https://secure.portal.example/login";

    /**
     * Flags written as constant comparisons evaluate once at class load; e.g. 0 == 1 gives false.
     */
    public static boolean IS_PERMERNENT = 0 == 1 ? true : false;

    // WebView 전용 App이야...
    public static boolean IS_WEBVIEW_ONLY = 0 == 0 ? true : false;

    // WebView 전용 App을 Chrome WebView를 강제로 사용하게 한다
    public static boolean IS_CKWEBVIEW = false;

    public static boolean IS_GLOBAL_APP = true;

    // WebView 전용 App을 첫 실행시 WebView Cache 삭제
    public static boolean IS_FIRST_RUN = false;

    // 디바이스 Rooting 검사를 실행하는 Device 인가?
    public static boolean IS_CHECK_ROOTING = 1 == 0 ? true : false;

    // 광고를 설정한 사용자인가?
    public static boolean IS_AD_CONFIG = "" == "Y" ? true : false;

    // 권한 처리의 허가 알림창을 띄우는가?
    public static boolean IS_PERMISSION_DIALOG = 1 == 1 ? true : false;

    // 항상 위치 정보에 접근하는가?
    public static boolean IS_GPS_LOCATION_ACCESS = 1 == 1 ? true : false;

    // App 실행시 위치 접근 권한 처리가 필요한가?
    public static boolean IS_INIT_PER_LOCATION = "true".equals("false") ? true : false;

    // App 실행시 디바이스 외부 저장소 접근 권한 처리.
    public static boolean IS_INIT_PER_EXT_STORAGE = "true".equals("false") ? true : false;

    // App 실행시 카메라 권한 처리.
    public static boolean IS_INIT_PER_CAM = "true".equals("false") ? true : false;

    // 원세널 - 포그라운드 푸시 표출 기능...
    public static boolean IS_SHOW_FOREGROUND = false;

    // 웹뷰 전용 앱 툴바 자동 숨김
    public static boolean IS_AUTOHIDE_TOOLBAR = true;

    // 웹뷰 전용 앱 navigator bar hide
    public static boolean IS_HIDE_TOOLBAR = "Y".equals("N") ? true : false;

    // 웹뷰 전용 앱  Top/Down Button
    public static boolean IS_SHOW_TOPBUTTON = "Y".equals("N") ? true : false;

    // 웹뷰 전용 앱  Pull To Refresh
    public static boolean IS_USE_PULL_TO_REFRESH = "Y".equals("Y") ? true : false;

    // 웹뷰 전용 앱 프로그레스 바 표시 여부
    public static boolean IS_SHOW_PROGRESS_BAR = "Y".equals("Y") ? true : false;

    // App이 빌딩하는 App에서 구글 AdMob 배너광고를 사용하는가 혹은 사용하지 않는가?
    public static boolean IS_SHOW_BANNER_AD = 1 == 0 ? true : false;

    // App이 빌딩하는 App에서 초기에 구글 AdMob의 전면배너광고를 사용하는가?
    public static boolean IS_SHOW_INIT_AD = 1 == 0 ? true : false;

    // AdMob 사용 여부
    public static boolean IS_USE_ADMOB = 1 == 0 ? true : false;

    // App이 실행중에 백버튼 눌렀을때의 종료 확인 사용 여부           App Run Start
    public static boolean IS_ASK_EXIT = "Y".equals("N") ? true : false;

    // 원세널 - Push 설정    App Run Start
    public static boolean IS_NOTIFICATION_SETTING = 1 == 1 ? true : false;

    // 시스템 폰트 설정을 반영....       App Run Start
    public static boolean IS_USE_SYSTEM_FONT_SIZE = "Y".equals("Y") ? true : false;

    // 웹뷰전용 앱이면서 인앱 구글 결제 처리 사용 여부      App Run Start
    public static boolean IS_INAPP_USE = 1 == 0 ? true : false;

    // 스플래시 화면 대기 시간
    public static int SPLASH_TIMEOUT = 1000;

    // 원세널이 포어그라운드인데 메시지를 받은경우..
    public static boolean IS_NOTIFICATION_SHOW_DIALOG_FOR_MSG = true;

    // 커스텀 로딩 아이콘 존재 여부
    public static boolean IS_EXIST_CUSTOM_LOADING_ICON = false;

    // Advance Option의 네비게이션바 설정
    public static String ADV_BACKGROUND_COLOR_MENU = null;
    public static String ADV_BACKGROUND_COLOR_TOOLBAR = null;
    public static String ADV_TEXT_COLOR_MENU = null;

    // Intro Setting Object In JSON Format
    public static String JSON_SETTING_SCREEN_DATA = "";

    // 웹뷰전용앱 : 새로운 세션시작시 쿠키를 삭제할까?
    public static boolean IS_CLEAR_SESSION_COOKIE_ON_START = false;

    /**
     * "Y" never equals the empty string, so this is always false.
     */
    public static boolean Test = "Y".equals("") ? true : false;

    public static final Boolean IS_USE_LOCATION_PERMISSION = false;

    public static int IS_SIGNED = 1;

    // Push 메시지가 수신되면 BadgeCount를 1 증가시킬까 아니면 그대로 둘까?
    public static boolean IS_BADGE = 1 == 1 ? true : false;

    // 이 앱은 유료 Extension 기능을 사용하는 앱이다...
    public static boolean IS_PREMIUM_EXTENSION = false;

    // 이 앱은 유료 TTS 기능을 사용하는 앱이다...
    public static boolean IS_PREMIUM_EXT_TTS = 1 == 0 ? true : false;

    // 이 앱은 유료 IAP(인앱결제) 기능을 사용하는 앱이다...
    public static boolean IS_PREMIUM_EXT_IAP = 1 == 0 ? true : false;

    // 이 앱은 유료 광고 기능을 사용하는 앱이다...
    public static boolean IS_PREMIUM_EXT_ADMOB = 1 == 0 ? true : false;

    // 이 앱은 유료 BIOM 기능을 사용하는 앱이다...
    public static boolean IS_PREMIUM_EXT_BIOM = 1 == 0 ? true : false;

    // 앱 ID
    public static String APP_ID = "YOUR_APP_ID";

    // 락템플릿 버전은 어떻게 되나?
    public static String PT_TYPE = "M_pt_v3_pushOnly";

    // Preview 러닝 모드 사용할까??
    public static boolean IS_PREVIEW_MODE = 1 == 0 ? true : false;

    /**
     * Must run before code reads IS_NOTIFICATION_SETTING or the user model; loads the push switch
     * and the stored user.
     */
    public static void resetDataByUserData(Context appCxt) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appCxt);

        // A missing preference defaults to "enabled", so push is on until the user turns it off.
        String notificationStatus = pref.getString("Notification_switch_data", "enabled");
        IS_NOTIFICATION_SETTING = notificationStatus.equals("enabled");

        // WebView전용 앱이다...
        if (IS_WEBVIEW_ONLY) {
            // Webview-only apps always hide the toolbar, overriding the configured
            // IS_HIDE_TOOLBAR.
            IS_HIDE_TOOLBAR = true;
            PT_TYPE = "M_pt_v3_webview";
        } else {
            PT_TYPE = "M_pt_v3_pushOnly";
        }

        UserInfoModel user = new UserInfoModel();

        user.setUserId(pref.getString("user_id", null));
        user.setUserDbId(pref.getString("user_db_id", null));
        String userId = user.getUserId();

        // A null or empty stored id becomes "GUEST" and any stored database id is dropped, so a
        // guest never carries one.
        if (userId == null || "".equals(userId)) {
            userId = "GUEST";
            user.setUserDbId(null); // 데이터 삭제
        }

        user.setUserId(userId);

        SwingSingleton.getInstance().setUserInfoModel(user);
    }

    public static String getSwingContextServerHttpUrl(String strProgUrl) {
        String http_type = "https";
        String host = "www.appmaker.example";

        // -Dswing.server=http://127.0.0.1:PORT points the app at another server (the stand-in in stubs/)
        String serverurl = System.getProperty("swing.server", http_type + "://" + host) + "/" + strProgUrl;
        return serverurl;
    }

    // API Server에 대한 주소를 얻을때...
    public static String getSwingAPIServerHttpUrl(String strProgUrl) {
        String http_type = "https";
        String host = "www.appmaker.example";
        String date = "/v2_2015_11_21/";

        String serverurl = System.getProperty("swing.server", http_type + "://" + host) + date + strProgUrl;

        return serverurl;
    }

    /**
     * Enable push service of OneSignal SDK.
     */
    public static void enablePush(Context context) {
        // Persisted first so the choice survives restart; resetDataByUserData reads this same key.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "enabled").apply();
        IS_NOTIFICATION_SETTING = true;

        OneSignal.disablePush(false);
    }

    /**
     * Disable push service of OneSignal SDK.
     */
    public static void disablePush(Context context) {
        // 현재의 PUSH 받기 설정을 disable 한다.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Notification_switch_data", "disabled").apply();
        // Preference, flag and SDK state are kept in agreement; changing one without the others
        // lets them diverge after restart.
        IS_NOTIFICATION_SETTING = false;

        OneSignal.disablePush(true);
    }
}
