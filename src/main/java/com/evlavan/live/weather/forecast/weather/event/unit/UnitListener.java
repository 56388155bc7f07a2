/*
 * Single no-argument callback for a unit change; it carries no data.
 */
package com.evlavan.live.weather.forecast.weather.event.unit;

public interface UnitListener {
    void onUnitChanged();
}
