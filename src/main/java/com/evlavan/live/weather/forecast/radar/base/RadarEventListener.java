package com.evlavan.live.weather.forecast.radar.base;

import android.content.Context;

/** What every radar screen gives its presenter and views. */
public interface RadarEventListener {
    Context getActivityContext();
}
