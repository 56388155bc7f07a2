package com.evlavan.live.weather.forecast.weather.event.unit;

import java.util.ArrayList;
import java.util.List;

/** The open weather screens that redraw when the temperature unit changes. */
public class UnitRegistry {

    private final List<UnitListener> listeners = new ArrayList<>();

    public void addListener(UnitListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UnitListener listener) {
        listeners.remove(listener);
    }

    /** Calls every listener; one that throws does not stop the rest. */
    public void notifyUnitChanged() {
        for (UnitListener listener : listeners) {
            try {
                listener.onUnitChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
