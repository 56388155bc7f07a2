package com.evlavan.live.weather.forecast.network;

/** Receives the answers of WeatherLoader and CurrentLocationLoader on the main thread. */
public interface GeocodeCallback {

    void onWeatherResult(AddressRequestType type, String response, String tag);

    void onWeatherError(AddressRequestType type, int errorCode, String message);
}
