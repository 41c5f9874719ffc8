/*
 * Lazily creates one shared instance that screens use to reach each other and the app's setup: the
 * launch and web activities, the ad module, the push device token, the setup JSON and the
 * signed-in user. Each field stays null until its setter runs, so readers must handle null.
 * isAppInitialized is a separate static flag and is not part of the instance.
 */
package com.syrorex.webapp.system.resource;

import android.app.Activity;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.model.UserInfoModel;

import org.json.JSONObject;

/**
 * Process-wide holder of the running screens, the app's setup data and the signed-in user.
 */
public class SwingSingleton {

    private static SwingSingleton instance;

    // Splash가 WebActivity를 시작하면 true, WebActivity가 종료되면 false
    public static boolean isAppInitialized = false;

    private Activity launchActivity;
    /**
     * Bookmarks deletes through this reference, so it must be set while that screen can be opened.
     */
    private WebActivity webActivity;
    /**
     * BaseMainActivity skips every ad call while this is null.
     */
    private AdmobInterface admobInterface;
    private String deviceToken;
    private JSONObject initData;
    private UserInfoModel userInfoModel;

    /**
     * Synchronized so that two threads asking at the same moment cannot each create an instance.
     * The getters and setters themselves are not synchronized.
     */
    public static synchronized SwingSingleton getInstance() {
        if (instance == null) {
            instance = new SwingSingleton();
        }
        return instance;
    }

    public Activity getLaunchActivity() {
        return launchActivity;
    }

    public void setLaunchActivity(Activity launchActivity) {
        this.launchActivity = launchActivity;
    }

    public WebActivity getWebActivity() {
        return webActivity;
    }

    public void setWebActivity(WebActivity webActivity) {
        this.webActivity = webActivity;
    }

    public AdmobInterface getAdmobInterface() {
        return admobInterface;
    }

    public void setAdmobInterface(AdmobInterface admobInterface) {
        this.admobInterface = admobInterface;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public JSONObject getInitData() {
        return initData;
    }

    public void setInitData(JSONObject initData) {
        this.initData = initData;
    }

    public UserInfoModel getUserInfoModel() {
        return userInfoModel;
    }

    public void setUserInfoModel(UserInfoModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }
}
