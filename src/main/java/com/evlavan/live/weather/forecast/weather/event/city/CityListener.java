/*
 * Single no-argument callback for a city change; it carries no data.
 */
package com.evlavan.live.weather.forecast.weather.event.city;

public interface CityListener {
    void onCityChanged();
}
