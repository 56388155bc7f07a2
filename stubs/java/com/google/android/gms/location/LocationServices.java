// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location; not available).
// FusedLocationApi works on Android's own LocationManager (which Robolectric lets a test feed):
// requestLocationUpdates registers with GPS_PROVIDER and NETWORK_PROVIDER (main looper, minimum time
// = the request's fastest interval) and hands each android.location.Location fix to the app's
// LocationListener until the request's number of updates is used up; a new request for the same
// listener replaces the old one; fixes stop once the client is disconnected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<Api.ApiOptions.NoOptions>("LocationServices.API");

    public static final FusedLocationProviderApi FusedLocationApi = new LocalFusedLocationApi();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private LocationServices() {
    }

    private static final class LocalFusedLocationApi implements FusedLocationProviderApi {

        private final Map<LocationListener, Registration> registrations = new HashMap<LocationListener, Registration>();

        private static LocationManager locationManager(GoogleApiClient client) {
            return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        }

        private static void checkConnected(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
        }

        @Override
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            checkConnected(client);
            if (request == null || listener == null) throw new NullPointerException();
            removeRegistration(listener);
            LocationManager manager = locationManager(client);
            Registration registration = new Registration(client, manager, listener, request.getNumUpdates());
            boolean registered = false;
            for (String provider : PROVIDERS) {
                try {
                    // Only the GPS and network providers of LocationManager are used, with the
                    // request's fastest interval as the minimum time between fixes and no minimum
                    // distance, so the request's interval, priority and smallest displacement are
                    // ignored here, whereas the fused provider of Play services uses them to
                    // choose its sources and its update rate.
                    manager.requestLocationUpdates(provider, request.getFastestInterval(), 0f,
                            registration, Looper.getMainLooper());
                    registered = true;
                } catch (IllegalArgumentException noSuchProvider) {
                    // this device has no such provider
                } catch (SecurityException e) {
                    manager.removeUpdates(registration);
                    throw e;
                }
            }
            if (registered) {
                synchronized (registrations) {
                    registrations.put(listener, registration);
                }
            }
        }

        private void removeRegistration(LocationListener listener) {
            Registration old;
            synchronized (registrations) {
                old = registrations.remove(listener);
            }
            if (old != null) old.unregister();
        }

        /** One app listener registered with the LocationManager providers. */
        private final class Registration implements android.location.LocationListener {

            private final GoogleApiClient client;
            private final LocationManager manager;
            private final LocationListener listener;
            private int remainingUpdates;

            Registration(GoogleApiClient client, LocationManager manager, LocationListener listener, int numUpdates) {
                this.client = client;
                this.manager = manager;
                this.listener = listener;
                this.remainingUpdates = numUpdates;
            }

            void unregister() {
                manager.removeUpdates(this);
            }

            private void finish() {
                synchronized (registrations) {
                    if (registrations.get(listener) == this) registrations.remove(listener);
                }
                unregister();
            }

            @Override
            public void onLocationChanged(Location location) {
                if (location == null || remainingUpdates <= 0) return;
                if (!client.isConnected()) {
                    // a disconnected client gets no more fixes
                    finish();
                    return;
                }
                remainingUpdates--;
                if (remainingUpdates == 0) finish();
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }
    }
}
