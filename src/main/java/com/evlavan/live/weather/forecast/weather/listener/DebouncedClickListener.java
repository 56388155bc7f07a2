/*
 * Subclasses put their click handling in onDebouncedClick; onClick is final, so the time check
 * always runs first.
 */
package com.evlavan.live.weather.forecast.weather.listener;

import android.os.SystemClock;
import android.view.View;

// Ignores a click that comes within 600 ms of the previous one
abstract public class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime;

    @Override
    final public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        long diff = now - lastClickTime;
        // The time is stored even for dropped clicks. With taps every 500 ms, only the first one
        // passes.
        lastClickTime = now;
        if (diff <= 600L) {
            return;
        }
        onDebouncedClick(v);

    }

    public abstract void onDebouncedClick(View v);

}
