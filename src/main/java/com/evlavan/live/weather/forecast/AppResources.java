package com.evlavan.live.weather.forecast;

/** Resource arrays read by the app's custom views. */
public final class AppResources {

    private AppResources() {
    }

    public static final class IndicatorStyleables {

        /**
         * The CirclePageIndicator attributes, in aapt's order: 0 android:orientation,
         * 1 android:background, 2 centered, 3 fillColor, 4 pageColor, 5 radius, 6 snap,
         * 7 vpiStrokeColor, 8 vpiStrokeWidth (res/values/attrs_home.xml).
         */
        public static final int[] CirclePageIndicator = R.styleable.CirclePageIndicator;

        private IndicatorStyleables() {
        }
    }
}
