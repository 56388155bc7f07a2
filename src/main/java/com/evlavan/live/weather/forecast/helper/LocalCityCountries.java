package com.evlavan.live.weather.forecast.helper;

/**
 * The countries whose local cities ship as assets (local_cities/<code>.txt) for the offline search.
 */
public interface LocalCityCountries
{
    String[] countryCodes =
            {
                    "US", "GB", "FR", "DE", "VN"
            };
}
