package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.provider.Settings;

import com.syrorex.webapp.application.MyApplication;

/**
 * Robolectric's device: the installed app gets a signing certificate and the device an ANDROID_ID, as a
 * signed app on a phone has them, before MyApplication starts.
 */
public class DeviceApplication extends MyApplication {
    public static final Signature CERTIFICATE = new Signature("308201a2308201");

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures = new Signature[]{CERTIFICATE};
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // Both the certificate and the ANDROID_ID are set before super.onCreate(), so
        // MyApplication's start-up already finds them.
        super.onCreate();
    }
}
