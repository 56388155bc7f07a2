/*
 * Holds two fixed arrays of two-letter country codes; BS, BZ, KY and US appear in both.
 */
package com.evlavan.live.weather.forecast.helper;

public interface CountryCodes
{
    /**
     * Primary country codes
     */
    String[] primaryCountryCodes =
            {
                    "BS", "BZ", "KY", "PW", "US"
            };

    /**
     * Secondary country codes
     */
    String[] secondaryCountryCodes =
            {
                    "GB", "US", "WS", "BS", "BZ", "VG", "VI", "KY", "DM", "DO", "GD", "MM"
            };
}
