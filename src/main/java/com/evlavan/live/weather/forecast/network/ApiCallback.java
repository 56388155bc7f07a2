package com.evlavan.live.weather.forecast.network;

/** Receives the answers of ApiRequest on the main thread. */
public interface ApiCallback {

    void onSuccess(RequestType requestType, String response, String tag);

    void onFailure(RequestType requestType, int requestCode, String e);
}
