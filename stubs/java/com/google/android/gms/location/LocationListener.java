// Stand-in for com.google.android.gms.location.LocationListener (Google Play services location; not available).
// Receives the fixes that LocationServices.FusedLocationApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
