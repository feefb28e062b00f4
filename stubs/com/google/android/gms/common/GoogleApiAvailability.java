// Stand-in for Google Play services (com.google.android.gms), which is not served: the members
// the SDK calls only.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * The services are there: the sign-in stand-in answers in their place.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS here, unlike Play services, which reports missing, outdated or disabled
     * services on the device.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return Tasks.forResult(null);
    }
}
