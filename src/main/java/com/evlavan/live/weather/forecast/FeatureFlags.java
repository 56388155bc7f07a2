package com.evlavan.live.weather.forecast;

/**
 * Values come from parseBoolean, so they are not compile-time constants and other classes do not
 * inline them.
 */
public final class FeatureFlags {
    public static final boolean flagOne = Boolean.parseBoolean("false");
    public static final boolean flagTwo = Boolean.parseBoolean("true");
    public static final boolean flagThree = Boolean.parseBoolean("false");
    public static final boolean flagFour = Boolean.parseBoolean("true");
}
