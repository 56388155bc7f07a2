package com.evlavan.live.weather.forecast.network;

/** What a forecast or location request was made for; handed back to the callback. */
public enum AddressRequestType {
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY,
    CURRENT_LOCATION_IP,
    NOTIFI_WEATHER,
    NOTIFI_TEMP_WEATHER
}
