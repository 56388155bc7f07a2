package com.evlavan.live.weather.forecast.radar.dropmenu;

import com.evlavan.live.weather.forecast.models.radar.RadarType;

/**
 * Receives the radar type whose menu row was tapped.
 */
public interface RadarTypeListener {

    void onTypeSelected(RadarType type);
}
