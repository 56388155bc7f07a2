package com.evlavan.live.weather.forecast.models.search;

import java.util.List;

/** The places found for one search text, kept for the offline search. */
public class SearchAddress {
    public String key;
    public List<SearchAddressEntity> results;
}
