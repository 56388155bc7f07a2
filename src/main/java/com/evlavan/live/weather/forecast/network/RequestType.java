package com.evlavan.live.weather.forecast.network;

/** What an ApiRequest was made for; handed back to the ApiCallback. */
public enum RequestType {
    ADDRESS_DETAILS,
    ADDRESS_SEARCH
}
