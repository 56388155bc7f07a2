package com.evlavan.live.weather.forecast.radar.base;

import android.content.Context;
import android.widget.FrameLayout;

/** A radar panel built in code; subclasses add their content and set up their list. */
public abstract class BaseRadarView extends FrameLayout {

    public BaseRadarView(Context context) {
        super(context);
    }

    protected abstract void setupRecycler();
}
