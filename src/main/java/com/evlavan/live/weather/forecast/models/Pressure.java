package com.evlavan.live.weather.forecast.models;

/** Pressure units, in the order the units dialog lists them. */
public enum Pressure {
    mmHg, inHg, hPa, mbar
}
