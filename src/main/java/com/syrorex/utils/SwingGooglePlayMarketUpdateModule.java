/*
 * Asks Play for this app's update info. When an update is available and Play allows the chosen
 * type, it starts Play's update flow for the activity under request code 9030. Only a success
 * listener is attached, so a failed lookup starts nothing.
 */
package com.syrorex.utils;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * A store build's update check over Play's in-app update: "M" (mandatory) runs the immediate flow, other flags the flexible one.
 */
public class SwingGooglePlayMarketUpdateModule {
    /**
     * The activity's onActivityResult receives this request code when the update flow ends.
     */
    public static final int UPDATE_REQUEST_CODE = 9030;

    public SwingGooglePlayMarketUpdateModule(Activity activity) {
    }

    public void doCheckUpdate(final Activity activity, String updateFlag) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        // Only the exact flag "M" picks the immediate flow; null, "" or any other value picks the
        // flexible one.
        final int updateType = "M".equals(updateFlag) ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE;

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Both checks must pass; for example, a flexible request for an update that Play
                // allows only as immediate starts nothing.
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(updateType)) {
                    try {
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateType, activity, UPDATE_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
