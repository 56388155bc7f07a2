/*
 * A latitude and longitude pair that cannot change once built, since it has no setters; the empty
 * constructor leaves both at 0.
 */
package com.evlavan.live.weather.forecast.models.Location;

import java.io.Serializable;

public class Location implements Serializable {
    private double lat;
    private double lng;

    public Location() {
    }

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
