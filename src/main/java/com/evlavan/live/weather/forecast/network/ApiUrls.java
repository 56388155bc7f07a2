package com.evlavan.live.weather.forecast.network;

import android.net.Uri;

import java.util.Locale;

/**
 * The addresses of the web services. They all start with one setting, the system property
 * "weather.api.url", whose default is the local server of stubs/server.
 */
public final class ApiUrls {

    public static final String BASE_URL = System.getProperty("weather.api.url", "http://127.0.0.1:8089");

    private ApiUrls() {
    }

    /** The forecast; a time above 0 (Unix seconds) asks for that day. */
    public static String getWeatherUrl(double lat, double lng, long time) {
        String url = BASE_URL + "/forecast/" + lat + "," + lng;
        return time > 0 ? url + "," + time : url;
    }

    public static String getCurrentLocationUrl() {
        return BASE_URL + "/ip";
    }

    /** Reverse geocoding of a position. */
    public static String getAddressUrl(double lat, double lng) {
        return String.format(Locale.US, "%s/geocode/json?latlng=%f,%f", BASE_URL, lat, lng);
    }

    /** The places whose name matches the text. */
    public static String getSearchAddressUrl(String text) {
        return BASE_URL + "/geocode/json?address=" + Uri.encode(text);
    }

    /** The country code of the device's network address, as plain text. */
    public static String getCountryCodeUrl() {
        return BASE_URL + "/country";
    }
}
