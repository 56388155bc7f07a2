/*
 * Single no-argument callback for a day change; it carries no data.
 */
package com.evlavan.live.weather.forecast.weather.event.day;

public interface DayListener {
    void onDayChanged();
}
