// Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services location; not available).
// See LocationServices.FusedLocationApi: works on Android's LocationManager.
// (The real request/remove calls return a PendingResult<Status> that the app never reads; here they return nothing.)
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);

    void removeLocationUpdates(GoogleApiClient client, LocationListener listener);

    Location getLastLocation(GoogleApiClient client);
}
