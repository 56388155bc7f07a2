package com.evlavan.live.weather.forecast.helper;

/**
 * The date patterns the units dialog offers, saved under DATE_FORMAT. Each is valid both for
 * SimpleDateFormat (the dialog's samples) and for Joda's DateTimeFormat (DateFormatter).
 */
public final class DateFormats {

    public static final String[] PATTERNS = {
            "dd/MM/yyyy",
            "MM/dd/yyyy",
            "yyyy/MM/dd",
            "dd-MM-yyyy",
            "MM-dd-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "dd MMM yyyy",
            "MMM dd, yyyy",
            "EEE, dd MMM yyyy"
    };

    private DateFormats() {
    }
}
