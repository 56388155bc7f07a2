package com.evlavan.live.weather.forecast.weather.event.hour;

import java.util.ArrayList;
import java.util.List;

/** The open weather screens that redraw when the precipitation unit changes. */
public class HourRegistry {

    private final List<HourListener> listeners = new ArrayList<>();

    public void addListener(HourListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HourListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener; one that throws does not stop the rest. */
    public void notifyHourChanged() {
        for (HourListener listener : listeners) {
            try {
                listener.onHourChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
