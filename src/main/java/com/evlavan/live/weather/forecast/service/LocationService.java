/*
 * Keeps the device's current address up to date while the service runs. When Play services are
 * available, a Google API client asks for one high-accuracy fix per connection. Each fix goes to
 * FetchAddressIntentService, which replies through LocationResultReceiver; an empty or failed
 * reply falls back to an HTTP lookup that is parsed on an io thread. Either path stores the
 * address in preferences under KEY_OBJECT_ADDRESS, refreshes widgets and the ongoing notification,
 * posts an EventBus event and sends the location broadcast, while failures send that broadcast
 * with DETECT_LOCATION false. A three-minute handler tick and GPS provider changes reconnect the
 * client to start the cycle again.
 */
package com.evlavan.live.weather.forecast.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import android.support.v4.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.network.ApiCallback;
import com.evlavan.live.weather.forecast.network.ApiRequest;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.RequestType;
import com.evlavan.live.weather.forecast.helper.PlaceRepository;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.CurrentLocation.AddressLocation;
import com.evlavan.live.weather.forecast.models.CurrentLocation.Components;
import com.evlavan.live.weather.forecast.models.CurrentLocation.CurrentLocation;
import com.evlavan.live.weather.forecast.models.Event;
import com.evlavan.live.weather.forecast.models.GeoPlace;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.utility.DebugLog;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The service is its own listener for the Play services client, the location fix, Volley errors
 * and ApiCallback results, so every callback lands on this instance.
 */
public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ApiCallback {
    private GoogleApiClient apiClient;
    /**
     * Volatile because onLocationChanged writes it on the main thread while parseAndSaveAddress
     * reads it on an io thread.
     */
    protected volatile Location lastLocation;
    protected boolean fetchingAddress = false;
    private Context context;
    /**
     * Built in onCreate with a Handler on the main thread, so onReceiveResult runs there.
     */
    private LocationResultReceiver resultReceiver;
    /**
     * Runs intervalRunnable; its pending tick is removed in onDestroy so no reconnect fires after
     * the service stops.
     */
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        resultReceiver = new LocationResultReceiver(new Handler());
        // This only builds the client; connecting happens in onStartCommand through reconnect.
        connectApiClient();
        // Unregistered in onDestroy; every provider change goes to providerReceiver.
        registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    protected synchronized void connectApiClient() {
        // only create api client if google play service is available
        try {
            // When Play services are missing, apiClient stays null, reconnect tries to build it
            // again on every call, and no location is requested.
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                apiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();
            }
        } catch (Exception e) {
            // broadcast location failed
            broadcastDetectFailed();
        }

    }

    /**
     * Disconnecting first makes the next connect deliver a fresh onConnected, which reschedules
     * the tick and asks for a new fix.
     */
    private void reconnect() {
        disconnectApiClient();
        if (apiClient == null) connectApiClient();
        if (apiClient != null) apiClient.connect();
    }

    private void disconnectApiClient() {
        if (apiClient != null && apiClient.isConnected()) apiClient.disconnect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reconnect();
        // START_STICKY lets the system recreate the service after it is killed; the intent may
        // then be null, which does no harm because it is never read.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(providerReceiver);
        disconnectApiClient();
        if (handler != null) {
            handler.removeCallbacks(intervalRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (context == null) return;
        try {
            if (hasLocationPermission(context)) {
                // Scheduled before the request, so the next tick is already queued even if
                // requestLocationUpdates throws and the catch swallows it.
                scheduleIntervalUpdate();

                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(180000L);
                locationRequest.setFastestInterval(30000L);
                // setNumUpdates(1) ends the request after the first fix, so the 3-minute interval
                // and 30-second fastest interval only shape that single delivery; later fixes come
                // from the tick reconnecting.
                locationRequest.setNumUpdates(1);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
            } else
                DebugLog.loge("Location permission not granted");

            // fetchingAddress stays true until LocationResultReceiver answers or the service fails
            // to start, so a lookup that got no reply is sent again here.
            if (fetchingAddress) requestAddress();
        } catch (Exception e) {
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean hasLocationPermission(Context context) {
        int accessFineLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoarseLocation = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Both fine and coarse must be granted; holding only coarse counts as no permission, and
        // no fix is requested.
        return accessFineLocation == PackageManager.PERMISSION_GRANTED &&
                accessCoarseLocation == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects the same client; once it connects, onConnected runs again and re-requests a
        // fix.
        apiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        disconnectApiClient();
        // broadcast location failed
        broadcastDetectFailed();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        if (newLocation != null) {
            DebugLog.logd("\n----\n" + "latitude: " + newLocation.getLatitude() + "\n"
                + "longitude: " + newLocation.getLongitude()
                + "\n----");
            // Each fix replaces the last one and starts a new lookup, even if an earlier lookup is
            // still pending.
            lastLocation = newLocation;
            requestAddress();
        }
    }

    private void scheduleIntervalUpdate() {
        if (handler == null) handler = new Handler();
        // Removing first keeps at most one tick queued, however often onConnected runs.
        handler.removeCallbacks(intervalRunnable);
        // 180000 ms is three minutes.
        handler.postDelayed(intervalRunnable, 180000L);
    }

    private void onIntervalTick() {
        if (WeatherUtils.isScreenOn(this)) {
            DebugLog.loge("Screen is ON -> update location");
            // This branch does not reschedule. The next tick is posted only when
            // scheduleIntervalUpdate runs again in onConnected.
            reconnect();
        } else {
            DebugLog.loge("Screen is OFF -> do nothing -> start interval delay");
            scheduleIntervalUpdate();
        }
    }

    /**
     * Used when GPS is not enabled: it repeats the lookup for the last fix instead of asking for a
     * new one.
     */
    private void fetchAddressIfAvailable() {
        if (lastLocation != null) {
            requestAddress();
        }
    }

    public boolean isGpsEnabled() {

        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; any exception reads as disabled.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    private void requestAddressFromLatLng(double lat, double lng) {
        try {
            // Without a network connection nothing is sent and no failure is broadcast, so the
            // stored address stays as it was.
            if (WeatherUtils.hasNetworkConnection(this)) {
                DebugLog.loge("");
                ApiRequest httpRequest = new ApiRequest();
                // ADDRESS_DETAILS is the type that onSuccess and onFailure filter on.
                httpRequest.request(ApiUrls.getAddressUrl(lat, lng),
                        "GET_ADDRESS_FROM_LAT_LNG", true, this, RequestType.ADDRESS_DETAILS);
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A Volley error from any request made with this listener reports a failed detection.
        broadcastDetectFailed();
    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(RequestType requestType, final String response, String tag) {
        // Other request types and null or empty bodies are ignored, with no broadcast.
        if (requestType == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
            // Parsing and saving run on an io thread; results and errors are delivered on the main
            // thread, where onAddressError turns any error into a failure broadcast.
            Observable.create(emitter -> parseAndSaveAddress(response, emitter))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(LocationService::acceptResult,
                            LocationService.this::onAddressError);
        }
    }

    private void parseAndSaveAddress(String response, ObservableEmitter<Object> emitter) throws Exception {
        // Read once: a new fix may replace lastLocation on the main thread while this runs.
        Location location = lastLocation;
        CurrentLocation currentLocation = parseCurrentLocation(response);
        // A null result from parseCurrentLocation or an empty results list ends in onError.
        if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
            // get long name here
            // save into preference
            try {
                // Only the first result is used.
                String fullName = currentLocation.getResults().get(0).getFormatted_address();
                String shortName = formatAddressComponents(currentLocation.getResults().get(0));

                // With full addresses turned off, both names end up the same: a first result in
                // Toronto, Ontario, Canada is stored as "Ontario, Canada" in both fields.
                fullName = WeatherUtils.isFullAddressEnabled(context) ? fullName : shortName;
                Address apiAddress = new Address();
                Geometry geometry = new Geometry(new com.evlavan.live.weather.forecast.models.Location.Location(location.getLatitude(), location.getLongitude()));
                apiAddress.setFormatted_address(fullName);
                apiAddress.setGeometry(geometry);
                apiAddress.isCurrentAddress = true;
                // Overwrites the single stored current address that LocationResultReceiver also
                // writes.
                PreferenceHelper.saveObjectSPR(apiAddress, "KEY_OBJECT_ADDRESS", context);

                // Runs on the io thread here, while the call from LocationResultReceiver runs on
                // the main thread.
                notifyAddressChanged();

                // broadcast when address is changed
                sendBroadcast(new Intent("com.sample.live.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION"));

                // Rounds to at most four decimals and drops trailing zeros: 43.653226 becomes
                // "43.6532" and -79.383184 becomes "-79.3832".
                DecimalFormat decimalFormat = new DecimalFormat("#.####");
                GeoPlace currentPlace = new GeoPlace();
                currentPlace.latitude = decimalFormat.format(location.getLatitude());
                currentPlace.longitude = decimalFormat.format(location.getLongitude());
                currentPlace.full_address_name = fullName;
                currentPlace.short_address_name = shortName;
                PlaceRepository.savePlace(this, currentPlace);

                emitter.onNext(true);
            } catch (Exception e) {
                DebugLog.loge(e);
                // Any exception in these steps, including one from reading the location, is passed
                // to onError.
                emitter.onError(e);
            }
        } else
            emitter.onError(new NullPointerException(""));

        // RxJava ignores this onComplete after an onError, so the subscriber gets either one value
        // and completion or one error.
        emitter.onComplete();
    }

    private void onAddressError(Throwable throwable) throws Exception {
        broadcastDetectFailed();
    }

    /**
     * The success value carries no data; all the work is already done inside parseAndSaveAddress.
     */
    private static void acceptResult(Object ignored) throws Exception {

    }

    private String formatAddressComponents(AddressLocation address) {
        // A null result gives an empty short name.
        if (address == null) return "";
        try {
            StringBuilder stringBuilder = new StringBuilder();
            ArrayList<Components> addressComponents = address.address_components;

            // Parts are appended in list order. A state "Ontario" followed by country "Canada"
            // gives "Ontario, Canada"; a country with no state gives "Canada".
            for (int i = 0; i < addressComponents.size(); i++) {
                if (addressComponents.get(i).types.contains("administrative_area_level_1"))
                    stringBuilder.append(addressComponents.get(i).long_name);

                if (addressComponents.get(i).types.contains("country")) {
                    if (stringBuilder.length() > 0) stringBuilder.append(", ");
                    stringBuilder.append(addressComponents.get(i).long_name);
                }
            }

            // Surrounding spaces are trimmed; only the state and country parts make up the short
            // name.
            return stringBuilder.toString().trim();
        } catch (Exception e) {
            DebugLog.loge(e);
            // If the component list or a component's types is null, the loop throws and the full
            // formatted address is returned instead.
            return address.getFormatted_address();
        }

    }

    @Override
    public void onFailure(RequestType requestType, int requestCode, String message) {
        // Only ADDRESS_DETAILS failures are reported.
        if (requestType == RequestType.ADDRESS_DETAILS) {
            broadcastDetectFailed();
        }
    }

    private void broadcastDetectFailed() {
        Intent intent = new Intent("com.sample.live.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION");
        // Uses the same action as the success broadcasts; receivers tell them apart by
        // DETECT_LOCATION, which is false here and absent on success.
        intent.putExtra("DETECT_LOCATION", false);
        sendBroadcast(intent);
    }

    private CurrentLocation parseCurrentLocation(String data) {
        try {
            Gson gson = new Gson();
            // Any exception while parsing returns null, which parseAndSaveAddress treats like an
            // empty result.
            JsonObject jsonObject = gson.fromJson(data, JsonObject.class);
            return gson.fromJson(jsonObject,
                    new TypeToken<CurrentLocation>() {
                    }.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public void requestAddress() {
        // Set before starting the service and cleared in onReceiveResult, or when the service
        // can't be started.
        fetchingAddress = true;
        startFetchAddressService();
    }

    protected void startFetchAddressService() {
        try {
            Intent intent = new Intent(this, FetchAddressIntentService.class);
            // The receiver travels with the intent so FetchAddressIntentService can reply through
            // LocationResultReceiver.
            intent.putExtra("com.sample.live.weather.forecast.RECEIVER", resultReceiver);
            intent.putExtra("com.sample.live.weather.forecast.LOCATION_DATA_EXTRA", lastLocation);
            context.startService(intent);
        } catch (Exception exception) {
            fetchingAddress = false;
            broadcastDetectFailed();
        }
    }

    public void notifyAddressChanged() {
        DebugLog.loge("");
        // Widgets are refreshed only when they show the current location name.
        if (WidgetSettings.isShowCurrentLocationName(context)) {
            WeatherUtils.updateWidgets(context);
        }

        // The ongoing notification service is restarted only below Android O.
        if (WeatherUtils.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OngoingNotificationService.start(context, new Intent());
        }

        // Subscribers on the default EventBus learn of the change without listening for the
        // broadcast.
        EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
    }

    /**
     * Kept in a field so the same instance is both posted and removed; removeCallbacks matches by
     * identity, so a fresh lambda each time would not be removed.
     */
    private Runnable intervalRunnable = () -> onIntervalTick();

    class LocationResultReceiver extends ResultReceiver {
        LocationResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Cleared first, so even an error reply ends the pending state seen by onConnected.
            fetchingAddress = false;
            String address = resultData.getString("com.evlavan.live.weather.forecast.RESULT_DATA_KEY");
            // Without a stored fix the reply is dropped and nothing is broadcast.
            if (lastLocation != null) {
                // Result code 0 with a non-empty address is stored directly; a non-zero code or an
                // empty address falls back to the HTTP lookup.
                if (resultCode == 0) {
                    if (address != null && !address.isEmpty()) {
                        Address apiAddress = new Address();
                        apiAddress.setFormatted_address(address);
                        apiAddress.isCurrentAddress = true;
                        // Coordinates come from lastLocation at reply time, which may be a newer
                        // fix than the one the lookup was made for.
                        apiAddress.setGeometry(new Geometry(new com.evlavan.live.weather.forecast.models.Location.Location(lastLocation.getLatitude(),
                                lastLocation.getLongitude())));
                        PreferenceHelper.saveObjectSPR(apiAddress,
                                "KEY_OBJECT_ADDRESS", context);

                        // broadcast when address is changed
                        Intent intent = new Intent("com.sample.live.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION");
                        sendBroadcast(intent);

                        notifyAddressChanged();
                    } else {
                        // request address from api
                        requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    }
                } else {
                    DebugLog.loge("ERROR: " + address);
                    requestAddressFromLatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                }
            }
        }
    }

    BroadcastReceiver providerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // GPS switched on reconnects for a fresh fix; any other provider change, including GPS
            // switched off, repeats the address lookup for the last fix if one exists.
            if (isGpsEnabled()) {
                reconnect();
            } else {
                fetchAddressIfAvailable();
            }
        }
    };

}
