/*
 * Maps a weather type string to a drawable resource id, with one set of drawables for full-screen
 * backgrounds and another for widgets. Both methods match the same eleven exact, case-sensitive
 * strings. A null or any other string falls back to a default id held in WeatherUtils. That
 * default is loaded lazily: while WeatherUtils.defaultBackgroundResId is 0, each fallback first
 * calls loadDefaultBackgroundResId and then returns the field.
 */
package com.evlavan.live.weather.forecast.helper;

import com.evlavan.live.weather.forecast.R;

public class WeatherBackgrounds
{
    public static int getBackgroundResId(String weatherType)
    {
        if (weatherType == null)
        {
            return getDefaultBackgroundResId();
        }

        // A String switch compares with equals, so "Rain" or "clear_day" fall through to the
        // default.
        switch (weatherType)
        {
            case "clear-day":
                return R.drawable.bg_clear_day;

            case "clear-night":
                return R.drawable.bg_clear_night;

            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day;

            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night;

            // "cloudy" here, like "wind" below, maps to a single day-named drawable, and no night
            // variant is chosen.
            case "cloudy":
                return R.drawable.bg_cloudy_day;

            case "rain":
                return R.drawable.bg_rain;

            case "sleet":
                return R.drawable.bg_sleet;

            case "snow":
                return R.drawable.bg_snow;

            case "wind":
                return R.drawable.bg_wind_day;

            case "fog":
                return R.drawable.bg_fog;

            case "night":
                return R.drawable.bg_night;

            default:
                return getDefaultBackgroundResId();
        }
    }

    /**
     * Uses the same keys as getBackgroundResId. Null or unknown types get the same default id as
     * the full-screen method, not a widget-specific one.
     */
    public static int getWidgetBackgroundResId(String weatherType)
    {
        if (weatherType == null)
            return getDefaultBackgroundResId();

        switch (weatherType)
        {
            case "clear-day":
                return R.drawable.bg_clear_day_widget;

            case "clear-night":
                return R.drawable.bg_clear_night_widget;

            case "partly-cloudy-day":
                return R.drawable.bg_partly_cloudy_day_widget;

            case "partly-cloudy-night":
                return R.drawable.bg_partly_cloudy_night_widget;

            case "cloudy":
                return R.drawable.bg_cloudy_day_widget;

            case "rain":
                return R.drawable.bg_rain_widget;

            case "sleet":
                return R.drawable.bg_sleet_widget;

            case "snow":
                return R.drawable.bg_snow_widget;

            case "wind":
                return R.drawable.bg_wind_widget;

            case "fog":
                return R.drawable.bg_fog_widget;

            case "night":
                return R.drawable.bg_night_widget;

            default:
                return   getDefaultBackgroundResId();

        }
    }

    private static int getDefaultBackgroundResId()
    {
        // A value of 0 means not yet loaded. If loading leaves it at 0, 0 is returned and the next
        // fallback tries loading again.
        if (WeatherUtils.defaultBackgroundResId == 0)
        {
            WeatherUtils.loadDefaultBackgroundResId();
        }

        return WeatherUtils.defaultBackgroundResId;
    }
}
