/*
 * Wraps a geocoding answer's list of results, each one an AddressLocation.
 */
package com.evlavan.live.weather.forecast.models.CurrentLocation;

import java.util.List;

/** A geocoding answer: its results. */
public class CurrentLocation {
    private List<AddressLocation> results;

    public List<AddressLocation> getResults() {
        return results;
    }
}
