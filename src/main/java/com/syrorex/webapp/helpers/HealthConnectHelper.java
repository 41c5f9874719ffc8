package com.syrorex.webapp.helpers;

import android.content.Context;

/**
 * Health data access: created by the web screen; this build offers none of its calls.
 */
public class HealthConnectHelper {
    /**
     * The context is not kept; creating one has no other effect.
     */
    public HealthConnectHelper(Context context) {
    }
}
