/*
 * Holds the fields shared by a single moment and a whole day of the forecast; Currently and
 * DataDay extend it. Being Serializable lets the whole WeatherEntity tree be serialized. Every
 * field is read-only through its getter.
 */
package com.evlavan.live.weather.forecast.models.weather;

import java.io.Serializable;

/** What every point of the forecast has, a moment or a day. */
public class DataPoint implements Serializable {
    private long time;
    private String summary;
    /**
     * Icon and summary go together to WeatherUtils.getWeatherIcon when the news overlay picks its
     * image.
     */
    private String icon;
    private double precipIntensity;
    /**
     * The probability is kept as text, not as a number, unlike the intensity above.
     */
    private String precipProbability;
    private String precipType;
    private double dewPoint;
    private double humidity;
    private double pressure;
    /**
     * No unit conversion happens here; the numbers are kept as received.
     */
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }
}
