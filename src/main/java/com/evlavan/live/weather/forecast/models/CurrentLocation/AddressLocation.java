/*
 * Holds one geocoding result: its address components, its formatted address, and the geometry that
 * carries its coordinates.
 */
package com.evlavan.live.weather.forecast.models.CurrentLocation;

import com.evlavan.live.weather.forecast.models.Location.Geometry;

import java.util.ArrayList;

/** One geocoding result. */
public class AddressLocation {
    public ArrayList<Components> address_components;
    private String formatted_address;
    private Geometry geometry;

    public String getFormatted_address() {
        return formatted_address;
    }

    public Geometry getGeometry() {
        return geometry;
    }
}
