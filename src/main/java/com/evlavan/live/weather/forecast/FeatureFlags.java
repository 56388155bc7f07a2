/*
 * Compile-time build switches, each parsed from a fixed string literal.
 */
package com.evlavan.live.weather.forecast;

public final class FeatureFlags {
    public static final boolean isPro = Boolean.parseBoolean("false");
    public static final boolean adsEnabled = Boolean.parseBoolean("true");
    public static final boolean testMode = Boolean.parseBoolean("false");
    public static final boolean isLiteVersion = Boolean.parseBoolean("true");
}
