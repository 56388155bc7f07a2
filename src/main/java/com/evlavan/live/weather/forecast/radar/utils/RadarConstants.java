package com.evlavan.live.weather.forecast.radar.utils;

import android.content.Context;
import android.net.Uri;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.WindSpeed;
import com.utility.SharedPreference;

/**
 * The radar map's layers: a layer is saved by its RadarLayer name, and the map page knows it by
 * its overlay key. Names are matched ignoring case.
 */
public final class RadarConstants {

    public enum RadarLayer {
        RADAR("radar", R.string.lbl_radar_layer_radar),
        TEMPERATURE("temp", R.string.lbl_radar_layer_temperature),
        RAIN("rain", R.string.lbl_radar_layer_rain),
        WIND("wind", R.string.lbl_radar_layer_wind),
        CLOUDS("clouds", R.string.lbl_radar_layer_clouds),
        PRESSURE("pressure", R.string.lbl_radar_layer_pressure);

        final String overlay;
        final int title;

        RadarLayer(String overlay, int title) {
            this.overlay = overlay;
            this.title = title;
        }
    }

    public static final String DEFAULT_RADAR_TYPE = RadarLayer.RADAR.toString();

    private RadarConstants() {
    }

    static RadarLayer getLayer(String layerName) {
        for (RadarLayer layer : RadarLayer.values()) {
            if (layer.toString().equalsIgnoreCase(layerName)) {
                return layer;
            }
        }
        return RadarLayer.valueOf(DEFAULT_RADAR_TYPE);
    }

    public static String getTitle(Context context, String layerName) {
        return context.getString(getLayer(layerName).title);
    }

    public static String getOverlay(String layerName) {
        return getLayer(layerName).overlay;
    }

    /** The unit the map shows the layer in, from the user's settings; "" for layers without one. */
    public static String getMetric(Context context, String layerName) {
        switch (getLayer(layerName)) {
            case TEMPERATURE:
                return WeatherUtils.isFahrenheit(context) ? "°F" : "°C";
            case WIND:
                switch (WindSpeed.valueOf(SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()))) {
                    case Mph:
                        return "mph";
                    case Ms:
                        return "m/s";
                    case Knot:
                        return "kt";
                    default:
                        return "km/h";
                }
            default:
                return "";
        }
    }

    /** The metric as a parameter of the map page's address: "" or "&metric=..." */
    public static String getUrlMetricParam(Context context, String layerName) {
        String metric = getMetric(context, layerName);
        return metric.isEmpty() ? "" : "&metric=" + Uri.encode(metric);
    }
}
