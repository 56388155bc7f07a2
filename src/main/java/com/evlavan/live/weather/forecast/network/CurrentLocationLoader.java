/*
 * Sends one GET to the IP-location service on the application's request queue and reports either
 * the answer or the error to the callback as CURRENT_LOCATION_IP. The loading flag stays true from
 * the call until one of the two listeners runs.
 */
package com.evlavan.live.weather.forecast.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evlavan.live.weather.forecast.BaseApplication;

/** Asks the IP-location service where the device is; answers as CURRENT_LOCATION_IP. */
public class CurrentLocationLoader {

    private final GeocodeCallback callback;
    private boolean loading;

    public CurrentLocationLoader(GeocodeCallback callback) {
        this.callback = callback;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadLocation(Context context) {
        // Callers can check isLoading() to avoid sending a second request while one is pending.
        loading = true;
        String url = ApiUrls.getCurrentLocationUrl();
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    loading = false;
                    callback.onWeatherResult(AddressRequestType.CURRENT_LOCATION_IP, response, url);
                },
                error -> {
                    loading = false;
                    // The status code is -1 when no HTTP answer came back.
                    callback.onWeatherError(AddressRequestType.CURRENT_LOCATION_IP,
                            ApiRequest.statusCode(error), String.valueOf(error.getMessage()));
                });
        ((BaseApplication) context.getApplicationContext()).addToRequestQueue(request, url);
    }
}
