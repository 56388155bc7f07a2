package com.evlavan.live.weather.forecast.models;

/** Wind speed units, in the order the units dialog lists them. */
public enum WindSpeed {
    Mph, Kmh, Ms, Knot, Fts
}
