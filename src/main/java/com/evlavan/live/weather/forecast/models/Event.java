package com.evlavan.live.weather.forecast.models;

/** Events posted on the EventBus. */
public enum Event {
    CURRENT_ADDRESS_CHANGED,
    DARK_BACKGROUND_ENABLE,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    WEATHER_NEWS_STATUS_CHANGED
}
