package com.evlavan.live.weather.forecast.models.Location;

import java.io.Serializable;

/**
 * One place of the pager: a geocoding result's formatted address and coordinates, plus the app's
 * own flags (the current location, and the advertisement page).
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    public boolean isCurrentAddress;
    private boolean isAdView;

    public Address() {
    }

    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formatted_address) {
        this.formatted_address = formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
