/*
 * Checks that AdHelper.attachNativeAdView hides its container when it is given no ad.
 */
package com.evlavan.live.weather.forecast.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Placing ad views. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndAdsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void containerWithoutAnAdIsHidden() {
        FrameLayout container = new FrameLayout(app);

        // With a null ad the container must end GONE, which also frees its layout space, rather
        // than INVISIBLE.
        AdHelper.attachNativeAdView(container, null);

        assertEquals(View.GONE, container.getVisibility());
    }
}
