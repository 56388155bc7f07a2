package com.evlavan.live.weather.forecast.models.weather;

/** One hour of the forecast: the same fields as the current weather. */
public class DataHour extends Currently {
}
