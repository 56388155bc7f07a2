/*
 * Holds the IP-location answer: city, country name and code, latitude and longitude. It has only
 * getters, and any number left unset reads as 0, so a missing position looks like 0,0.
 */
package com.evlavan.live.weather.forecast.models;

/** The IP-location answer. */
public class LocationNetwork {
    private String city;
    private String country;
    private String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getCountry_code() {
        return country_code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
