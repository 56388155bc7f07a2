package com.evlavan.live.weather.forecast.radar.base;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/** Base of the radar screens; subclasses set their own content view. */
public abstract class RadarBaseActivity extends AppCompatActivity implements RadarEventListener {

    @Override
    public Context getActivityContext() {
        return this;
    }
}
