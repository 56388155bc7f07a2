/*
 * Callback through which a chosen radar type reaches its owner.
 */
package com.evlavan.live.weather.forecast.radar;

import com.evlavan.live.weather.forecast.models.radar.RadarType;

public interface RadarTypeListener {
    void onRadarTypeSelected(RadarType radarType);
}
