package com.evlavan.live.weather.forecast.helper;

import android.app.Activity;

/** Runs when the home screen is ready on a launch of the app. */
public class AppLaunchHelper {

    public static void onAppLaunched(Activity activity) {
        // Asks for (or records) the location-data consent when the remote settings enable it.
        GdprHelper.initGdprCompliance(activity);
    }
}
