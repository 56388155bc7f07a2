/*
 * Holds one WeatherInfoFragment reference, passed to the constructor and kept in a private field.
 */
package com.evlavan.live.weather.forecast.weather.listener;

import com.evlavan.live.weather.forecast.fragments.WeatherInfoFragment;

public class FragmentHolder {

    private WeatherInfoFragment fragment;

    public FragmentHolder (WeatherInfoFragment fragment) {
        this.fragment = fragment;
    }

}
