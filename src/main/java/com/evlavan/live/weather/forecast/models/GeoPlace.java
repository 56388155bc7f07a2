package com.evlavan.live.weather.forecast.models;

/** A cached reverse-geocoding result, keyed by its coordinates. */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
