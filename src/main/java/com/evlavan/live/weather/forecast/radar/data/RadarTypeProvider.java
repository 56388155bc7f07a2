/*
 * Builds one RadarType for each RadarLayer constant, in the enum's declaration order. Each entry
 * pairs the localized title from RadarConstants.getTitle with the constant's name as its saved
 * key, and uses the same two drawables.
 */
package com.evlavan.live.weather.forecast.radar.data;

import android.content.Context;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.models.radar.RadarType;
import com.evlavan.live.weather.forecast.radar.utils.RadarConstants;
import com.evlavan.live.weather.forecast.radar.utils.RadarConstants.RadarLayer;

import java.util.ArrayList;
import java.util.List;

/** The layers offered by the radar menu, in menu order. */
public final class RadarTypeProvider {

    private RadarTypeProvider() {
    }

    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> types = new ArrayList<>();
        for (RadarLayer layer : RadarLayer.values()) {
            // RadarLayer does not override toString, so the key is the constant name, such as
            // "TEMPERATURE", which RadarConstants.getLayer matches back ignoring case.
            types.add(new RadarType(RadarConstants.getTitle(context, layer.toString()), layer.toString(),
                    R.drawable.ic_radar_layer, R.drawable.ic_radar_layer_active));
        }
        return types;
    }
}
