package com.evlavan.live.weather.forecast.helper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Outside links (more apps, store, problem report) and placing ad views. */
@RunWith(RobolectricTestRunner.class)
public class LinksAndAdsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentHelper.moreAppsInfo = "";
    }

    @Test
    public void moreAppsFetchesTheLinkOnceThenOpensTheStore() {
        IntentHelper.openMoreApps(app);
        shadowOf(getMainLooper()).idle();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://developer?id=Sample+Developer", opened.getDataString());
        assertEquals("developer?id=Sample+Developer", IntentHelper.moreAppsInfo);

        // The link is kept: the next tap opens the store at once.
        IntentHelper.openMoreApps(app);
        assertEquals("market://developer?id=Sample+Developer", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void storePageIsThisAppsOwn() {
        IntentHelper.openPlayStore(app);

        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void problemReportIsAMailToSupport() {
        IntentHelper.sendProblemReport(app);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void containerWithoutAnAdIsHidden() {
        FrameLayout container = new FrameLayout(app);

        AdHelper.attachNativeAdView(container, null);

        assertEquals(View.GONE, container.getVisibility());
    }
}
