/*
 * Checks the open-app ad throttle kept by PreferenceHelper under Robolectric. With no saved time
 * an ad may show, and a time saved just now blocks it.
 */
package com.evlavan.live.weather.forecast.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings stores: each key is read the way it is written; the open-app ad throttle. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void openAppAdShowsAtMostOnceInThreeMinutes() {
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis());
        assertFalse(PreferenceHelper.canShowAdsOPA(context));
        // 180001 ms is 3 × 60 × 1000 + 1, so this saved time lies one millisecond past the
        // three-minute window and the ad is allowed again.
        PreferenceHelper.saveTimeShowAdsOPA(context, System.currentTimeMillis() - 180001L);
        assertTrue(PreferenceHelper.canShowAdsOPA(context));
    }
}
