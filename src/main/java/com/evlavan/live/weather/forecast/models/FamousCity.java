package com.evlavan.live.weather.forecast.models;

/** A well-known city, for the offline search. */
public class FamousCity {
    public String search_name;
    public String address_name;
    public String city_name;
    public String country_name;
    public double latitude;
    public double longitude;
}
