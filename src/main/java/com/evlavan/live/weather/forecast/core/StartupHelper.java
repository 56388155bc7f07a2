package com.evlavan.live.weather.forecast.core;

import com.evlavan.live.weather.forecast.models.Event;

import org.greenrobot.eventbus.EventBus;

/**
 * Hooks for the ongoing notification turning on, starting at boot and turning off. Each asks the
 * home screen to check its auto-start warning again, since a background feature changed.
 */
public class StartupHelper {

    /** The ongoing notification was turned off. */
    public static void onOngoingNotificationDisabled() {
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
    }

    /** The ongoing notification was restarted after boot. */
    public static void onOngoingServiceStarted() {
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
    }

    /** The ongoing notification was turned on in the drawer. */
    public static void onOngoingNotificationEnabled() {
        EventBus.getDefault().post(Event.CHECK_AUTO_START_MANAGER);
    }
}
