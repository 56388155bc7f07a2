package com.evlavan.live.weather.forecast.custom;

/**
 * One column of the daily temperature chart, in the unit on screen (rounded degrees). The shared
 * bounds (maxRange, highTemperature, lowTemperature) and chartHeight (px) are filled in once all
 * days are known.
 */
public class ChartItem {
    /** This day's max - min. */
    public int range;
    public int minTemperature;
    public int maxTemperature;
    /** The largest range of all days. */
    public int maxRange;
    /** The highest max of all days. */
    public int highTemperature;
    /** The lowest min of all days. */
    public int lowTemperature;
    public int chartHeight;

    public ChartItem(int range, int minTemperature, int maxTemperature) {
        this.range = range;
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
