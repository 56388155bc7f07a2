package com.evlavan.live.weather.forecast.models;

/** Precipitation units, in the order the units dialog lists them. */
public enum Precipitation {
    mm, in
}
