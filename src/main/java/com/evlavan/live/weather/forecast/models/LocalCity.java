package com.evlavan.live.weather.forecast.models;

/** A city of the device's country, for the offline search. */
public class LocalCity {
    public String search_name;
    public String address_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
