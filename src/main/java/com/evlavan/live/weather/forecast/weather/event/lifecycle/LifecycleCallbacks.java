package com.evlavan.live.weather.forecast.weather.event.lifecycle;

/**
 * The three lifecycle steps that ListenerRegistry passes on to every registered listener.
 */
public interface LifecycleCallbacks {

    void onDestroy();
    void onPause();
    void onResume();

}
