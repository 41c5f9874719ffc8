package com.syrorex.webapp.admob;

import android.content.Context;

/**
 * The ad module (com.syrorex.webapp.admob.AdmobHandler), loaded by name only when SwingVariable.IS_USE_ADMOB.
 */
public interface AdmobInterface {
    void initialize(Context context);

    void showBannerAd(String adId);

    void closeBanner();

    void showInitAd(String adId);

    /**
     * customData is null when the page used the one-argument form.
     */
    void showRewardInterstitial(String adId, String customData);

    void showRewardAds(String adId, String customData);
}
