package com.evlavan.live.weather.forecast.weather.event.city;

import java.util.ArrayList;
import java.util.List;

/** The open weather screens that redraw when the pressure unit changes. */
public class CityRegistry {

    private final List<CityListener> listeners = new ArrayList<>();

    public void addListener(CityListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CityListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener; one that throws does not stop the rest. */
    public void notifyCityChanged() {
        for (CityListener listener : listeners) {
            try {
                listener.onCityChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
