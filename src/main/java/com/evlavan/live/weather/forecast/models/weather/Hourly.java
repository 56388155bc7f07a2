/*
 * Holds the forecast's list of hours with its summary and icon; only the hour list has a getter.
 */
package com.evlavan.live.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The hours of the forecast. */
public class Hourly implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataHour> data;

    public ArrayList<DataHour> getData() {
        return data;
    }
}
