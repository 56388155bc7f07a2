// Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services base; not available).
// Reports Google Play services as available (ConnectionResult.SUCCESS), so the app builds its
// GoogleApiClient; the stand-in client then works on Android's own LocationManager.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
