/*
 * Adds the fields that only a day has to the shared point fields: sunrise and sunset times, moon
 * phase, the day's lowest and highest temperature, and the highest apparent temperature.
 * GetDataNewsService shows the first day's highest and lowest.
 */
package com.evlavan.live.weather.forecast.models.weather;

/** One day of the forecast. */
public class DataDay extends DataPoint {
    private long sunriseTime;
    private long sunsetTime;
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
