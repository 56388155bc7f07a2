/*
 * One forecast answer for a place: position, timezone and offset, the current moment, and the hour
 * and day lists. It also has two fields the app fills in after parsing; GetDataNewsService sets
 * the stored time and the address before saving it.
 */
package com.evlavan.live.weather.forecast.models.weather;

import java.io.Serializable;

/**
 * A forecast answer for one place, with the time the app stored it and the place's address.
 */
public class WeatherEntity implements Serializable {
    private double latitude;
    private double longitude;
    private String timezone;
    private String offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /**
     * In milliseconds, as set from System.currentTimeMillis() just before saving.
     */
    private long updatedTime;
    private String addressFormatted;

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Hourly getHourly() {
        return hourly;
    }

    public Daily getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
