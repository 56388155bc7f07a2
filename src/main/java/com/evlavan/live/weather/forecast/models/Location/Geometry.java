/*
 * Wraps a place's coordinates, and is Serializable so that an Address holding it can be serialized
 * whole.
 */
package com.evlavan.live.weather.forecast.models.Location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry() {
    }

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
