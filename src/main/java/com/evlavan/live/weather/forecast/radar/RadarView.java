/*
 * Contract the presenter drives: unit settings, the resolved address and its coordinates, plus the
 * type-selection and radar event callbacks.
 */
package com.evlavan.live.weather.forecast.radar;

import com.evlavan.live.weather.forecast.models.AppSettings;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.radar.base.RadarEventListener;

public interface RadarView extends RadarTypeListener, RadarEventListener {
    void applySettings(AppSettings settings);

    void showAddress(Address address);

    void showLocation(double lat, double lng);
}
