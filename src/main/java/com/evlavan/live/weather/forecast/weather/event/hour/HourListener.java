/*
 * Single no-argument callback for an hour change; it carries no data.
 */
package com.evlavan.live.weather.forecast.weather.event.hour;

public interface HourListener {
    void onHourChanged();
}
