package com.evlavan.live.weather.forecast.models.search;

/** One place found by the address search. */
public class SearchAddressEntity {
    public String address_name;
    public double latitude;
    public double longitude;
}
