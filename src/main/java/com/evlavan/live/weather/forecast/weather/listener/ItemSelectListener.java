package com.evlavan.live.weather.forecast.weather.listener;

import android.view.View;

/**
 * Callback passing a view, its position, and whether it is selected.
 */
public interface ItemSelectListener {
    public void onItemSelected(View v, int position, boolean selected);
}
