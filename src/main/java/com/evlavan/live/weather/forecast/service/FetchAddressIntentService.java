package com.evlavan.live.weather.forecast.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.evlavan.live.weather.forecast.helper.PlaceRepository;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.GeoPlace;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a Location for a ResultReceiver. It sends code 0 with address text, or code 1
 * with "No address found". Without a geocoder result, it falls back to a place saved earlier.
 */
public class FetchAddressIntentService extends IntentService {
    protected ResultReceiver resultReceiver;

    /**
     * This constructor is required, and calls the super IntentService(String)
     * constructor with the name for a worker thread.
     */
    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    /**
     * Fetches a street address for a given latitude and longitude.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception escaping the inner handling is swallowed, and then nothing is sent to the
        // receiver.
        if (null == intent) return;
        try {
            // Get the location passed to this service through an extra.
            Location location = intent.getParcelableExtra(
                    "com.sample.live.weather.forecast.LOCATION_DATA_EXTRA");
            try {
                Geocoder geocoder = new Geocoder(this, Locale.getDefault());

                // Get the receiver the result is sent to.
                resultReceiver = intent.getParcelableExtra("com.sample.live.weather.forecast.RECEIVER");

                // Address found using the Geocoder.
                List<Address> addresses = null;

                try {
                    // Using getFromLocation() returns an array of Addresses for the area immediately
                    // surrounding the given latitude and longitude. The results are a best guess and are
                    // not guaranteed to be accurate.
                    addresses = geocoder.getFromLocation(
                            location.getLatitude(), location.getLongitude(),
                            // Get just a single address.
                            1);
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values.
                }

                // Rounds to at most four decimals, e.g. 21.028511 becomes "21.0285".
                // showCachedAddress builds its lookup keys with the same pattern, so the two must
                // stay identical.
                DecimalFormat df = new DecimalFormat("#.####");
                // Handle case where no address was found.
                if (addresses == null || addresses.size() == 0) {
                    showCachedAddress(location);
                } else {
                    Address address = addresses.get(0);
                    ArrayList<String> addressFragments = new ArrayList<String>();
                    ArrayList<String> shortFragments = new ArrayList<String>();

                    // Fetch the address lines using getAddressLine,
                    // join them, and send them to the receiver.
                    try {
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            addressFragments.add(address.getAddressLine(i));
                        }
                    } catch (Exception ex) {

                    }
                    // The short form is the last two fragments. It is kept only when there are
                    // more than two fragments, otherwise it joins to an empty string.
                    if (addressFragments.size() > 2) {
                        shortFragments.add(addressFragments.get(addressFragments.size() - 2));
                        shortFragments.add(addressFragments.get(addressFragments.size() - 1));
                    }

                    String addressLineFull = TextUtils.join(", ", addressFragments);
                    String addressLineShort = TextUtils.join(", ", shortFragments);

                    if (!WeatherUtils.isFullAddressEnabled(FetchAddressIntentService.this)) {
                        sendResult(0, addressLineShort);
                    } else {
                        sendResult(0, addressLineFull);
                    }
                    GeoPlace geoPlace = new GeoPlace();
                    geoPlace.latitude = df.format(location.getLatitude());
                    geoPlace.longitude = df.format(location.getLongitude());
                    geoPlace.full_address_name = addressLineFull;
                    geoPlace.short_address_name = addressLineShort;
                    // Saved so that a later geocoder failure at the same rounded point can still
                    // report this place.
                    PlaceRepository.savePlace(FetchAddressIntentService.this, geoPlace);
                }
            } catch (Exception ex) {
                // Any failure after reading the location falls back to the saved place.
                showCachedAddress(location);

            }
        } catch (Exception ex) {

        }
    }

    private void showCachedAddress(Location location) {
        // Must use the same pattern as onHandleIntent, or lookups never match saved places.
        DecimalFormat df = new DecimalFormat("#.####");
        GeoPlace geoPlace = PlaceRepository.getPlace(this, df.format(location.getLatitude()), df.format(location.getLongitude()));
        if (null != geoPlace) {
            if (!WeatherUtils.isFullAddressEnabled(FetchAddressIntentService.this)) {
                sendResult(0, geoPlace.short_address_name);
            } else {
                sendResult(0, geoPlace.full_address_name);
            }
        } else {//err address
            sendResult(1, "No address found");
        }
    }

    private void sendResult(int resultCode, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("com.evlavan.live.weather.forecast.RESULT_DATA_KEY", message);
        // Sends to the receiver read in onHandleIntent. The key is the one the caller reads.
        resultReceiver.send(resultCode, bundle);
    }
}
