package com.evlavan.live.weather.forecast.models;

import android.content.Context;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

/** Precipitation units, in the order the units dialog lists them. */
public enum Precipitation {
    mm, in;

    /** The unit names in values() order, as the units dialog lists them. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(WeatherUtils.getUnitName(context, unit));
        }
        return list;
    }
}
