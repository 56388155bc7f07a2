package com.evlavan.live.weather.forecast.models;

/** The units the radar screen is opened with. */
public class AppSettings {
    private final String temperatureUnit;
    private final String windSpeedUnit;

    public AppSettings(String temperatureUnit, String windSpeedUnit) {
        this.temperatureUnit = temperatureUnit;
        this.windSpeedUnit = windSpeedUnit;
    }
}
