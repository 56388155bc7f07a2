package com.evlavan.live.weather.forecast.models.CurrentLocation;

import java.util.List;

/** One address component of a geocoding result. */
public class Components {
    public String long_name;
    public String short_name;
    public List<String> types;
}
