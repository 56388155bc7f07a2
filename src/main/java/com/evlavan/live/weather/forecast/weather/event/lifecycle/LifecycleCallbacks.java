package com.evlavan.live.weather.forecast.weather.event.lifecycle;

/**
 * The three events that ListenerRegistry passes on to every registered listener: the minute
 * tick, a 12/24 h change and a date format change.
 */
public interface LifecycleCallbacks {

    void onClockTick();
    void onTimeFormatChanged();
    void onDateFormatChanged();

}
