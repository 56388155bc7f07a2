/*
 * Keeps an ordered list of LifecycleCallbacks and relays each of three events to every listener in
 * the order they were added.
 */
package com.evlavan.live.weather.forecast.weather.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    /**
     * ArrayList allows duplicates, so a listener added twice is called twice per event, and one
     * removeListener call drops only its first copy.
     */
    private List<LifecycleCallbacks> listeners = new ArrayList<>();


    public void addListener(LifecycleCallbacks listener){
        this.listeners.add(listener);
    }

    public void removeListener(LifecycleCallbacks listener){
        this.listeners.remove(listener);
    }

    public void notifyDateFormatChanged(){
        // An exception from any listener ends the loop silently, so listeners after it miss that
        // event. Adding or removing a listener inside a callback raises
        // ConcurrentModificationException, which is swallowed the same way.
        try {
            for(LifecycleCallbacks listener : listeners){
                listener.onDateFormatChanged();
            }
        } catch (Exception e) {
            /*DO NOTHING*/
        }
    }

    public void notifyTimeFormatChanged(){
        try {
            for(LifecycleCallbacks listener : listeners){
                listener.onTimeFormatChanged();
            }
        } catch (Exception e) {
            /*DO NOTHING*/
        }
    }

    public void notifyClockTick(){
        try {
            for(LifecycleCallbacks listener : listeners){
                listener.onClockTick();
            }
        } catch (Exception e) {
            /*DO NOTHING*/
        }
    }
}
