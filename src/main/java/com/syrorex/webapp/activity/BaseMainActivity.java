/*
 * Forwards the web page's ad requests to the ad module stored in SwingSingleton. Each call does
 * nothing when no module is set, so pages can call these whether or not ads are enabled. The
 * single-argument reward methods pass a null customData to their two-argument forms.
 */
package com.syrorex.webapp.activity;

import androidx.appcompat.app.AppCompatActivity;

import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.system.resource.SwingSingleton;

/**
 * Base of the web screen: the bridge's ad calls, handed on to the ad module when one is set.
 */
public class BaseMainActivity extends AppCompatActivity {

    public void showRewardInterstitial(String adId) {
        showRewardInterstitial(adId, null);
    }

    public void showRewardInterstitial(String adId, String customData) {
        // The module is looked up on every call rather than kept in a field, so a module
        // registered or cleared after this screen was created is still seen.
        AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
        if (admobInterface != null) {
            admobInterface.showRewardInterstitial(adId, customData);
        }
    }

    public void showRewardAds(String adId) {
        showRewardAds(adId, null);
    }

    public void showRewardAds(String adId, String customData) {
        AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
        if (admobInterface != null) {
            admobInterface.showRewardAds(adId, customData);
        }
    }

    public void showInitAd(String adId) {
        AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
        if (admobInterface != null) {
            admobInterface.showInitAd(adId);
        }
    }

    public void showBanner(String adId) {
        AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
        if (admobInterface != null) {
            admobInterface.showBannerAd(adId);
        }
    }

    public void closeBanner() {
        AdmobInterface admobInterface = SwingSingleton.getInstance().getAdmobInterface();
        if (admobInterface != null) {
            admobInterface.closeBanner();
        }
    }
}
