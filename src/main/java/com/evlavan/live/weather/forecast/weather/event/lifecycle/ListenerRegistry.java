package com.evlavan.live.weather.forecast.weather.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {

    private List<LifecycleCallbacks> listeners = new ArrayList<>();


    /**
     * Duplicates are kept, so a listener added twice is called twice; remove drops one copy.
     */
    public void addListener(LifecycleCallbacks listener){
        this.listeners.add(listener);
    }

    public void removeListener(LifecycleCallbacks listener){
        this.listeners.remove(listener);
    }

    /**
     * Each notify calls every listener: one that throws does not stop the rest, and a listener may
     * remove itself while being called.
     */
    public void notifyDateFormatChanged(){
        for(LifecycleCallbacks listener : new ArrayList<>(listeners)){
            try {
                listener.onDateFormatChanged();
            } catch (Exception e) {
                /*DO NOTHING*/
            }
        }
    }

    public void notifyTimeFormatChanged(){
        for(LifecycleCallbacks listener : new ArrayList<>(listeners)){
            try {
                listener.onTimeFormatChanged();
            } catch (Exception e) {
                /*DO NOTHING*/
            }
        }
    }

    public void notifyClockTick(){
        for(LifecycleCallbacks listener : new ArrayList<>(listeners)){
            try {
                listener.onClockTick();
            } catch (Exception e) {
                /*DO NOTHING*/
            }
        }
    }
}
