package com.evlavan.live.weather.forecast.weather.event.day;

import java.util.ArrayList;
import java.util.List;

/** The open weather screens that redraw when the wind speed unit changes. */
public class DayRegistry {

    private final List<DayListener> listeners = new ArrayList<>();

    public void addListener(DayListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DayListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener; one that throws does not stop the rest. */
    public void notifyDayChanged() {
        for (DayListener listener : listeners) {
            try {
                listener.onDayChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
