package com.evlavan.live.weather.forecast.network;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evlavan.live.weather.forecast.BaseApplication;

/**
 * Asks the forecast service for a place. The answer goes to the callback with the loader's request
 * type and, as tag, the address name when one was set (else "lat,lng").
 */
public class WeatherLoader {

    private final AddressRequestType requestType;
    private final GeocodeCallback callback;
    private String addressName;
    private boolean loading;

    public WeatherLoader(GeocodeCallback callback) {
        this(AddressRequestType.WEATHER_REQUEST, callback);
    }

    public WeatherLoader(AddressRequestType requestType, GeocodeCallback callback) {
        this.requestType = requestType;
        this.callback = callback;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** The forecast of a place; a time above 0 (Unix seconds) asks for the day that holds it. */
    public void loadWeather(double lat, double lng, long time) {
        request(requestType, lat, lng, time);
    }

    /** The hours of the day that holds the time (Unix seconds), as WEATHER_REQUEST_HOURLY. */
    public void requestHourlyWeather(double lat, double lng, long time) {
        request(AddressRequestType.WEATHER_REQUEST_HOURLY, lat, lng, time);
    }

    private void request(AddressRequestType type, double lat, double lng, long time) {
        loading = true;
        String tag = addressName != null ? addressName : lat + "," + lng;
        StringRequest request = new StringRequest(Request.Method.GET, ApiUrls.getWeatherUrl(lat, lng, time),
                response -> {
                    loading = false;
                    callback.onWeatherResult(type, response, tag);
                },
                error -> {
                    loading = false;
                    callback.onWeatherError(type, ApiRequest.statusCode(error), String.valueOf(error.getMessage()));
                });
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }
}
