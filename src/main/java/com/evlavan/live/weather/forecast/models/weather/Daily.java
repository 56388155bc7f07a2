/*
 * Holds the forecast's list of days with its summary and icon; only the day list has a getter.
 */
package com.evlavan.live.weather.forecast.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The days of the forecast. */
public class Daily implements Serializable {
    private String summary;
    private String icon;
    private ArrayList<DataDay> data;

    public ArrayList<DataDay> getData() {
        return data;
    }
}
