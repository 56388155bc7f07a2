package com.evlavan.live.weather.forecast.models;

/** The app's settings as one type (the drawer names it in a Gson TypeToken). */
public class Settings {
}
