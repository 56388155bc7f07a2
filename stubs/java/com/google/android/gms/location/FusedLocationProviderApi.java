// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location; not available).
// See LocationServices.FusedLocationApi: works on Android's LocationManager.
// (The real request call returns a PendingResult<Status> that the app never reads; here it returns nothing.)
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
