package com.evlavan.live.weather.forecast.models.weather;

/** The weather at one moment (the answer's "currently", and each hour of "hourly"). */
public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
