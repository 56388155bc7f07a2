/*
 * Callback giving the toggled view and its new visibility as a flag.
 */
package com.evlavan.live.weather.forecast.weather.listener;

import android.view.View;

public interface ToggleListener {
    void onViewToggled(View v, boolean visible);
}
