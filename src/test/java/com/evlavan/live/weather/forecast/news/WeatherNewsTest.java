/*
 * Follows the daily weather news from enabling it, through a screen-on broadcast that queues
 * GetDataNewsService work, to the service drawing an overlay window with the saved place's
 * weather. It also checks what stops it: news turned off, a missing overlay permission, a view
 * already shown that day, and two cancelled permission requests on the home screen. Each test
 * starts with the local server running, no jobs, empty work queues and one saved place, and closes
 * the app afterwards.
 */
package com.evlavan.live.weather.forecast.news;

import static com.evlavan.live.weather.forecast.service.ServicesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.job.WeatherNewsJob;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.LocalServer;

/** The daily weather news. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {

    @Before
    public void setUp() {
        LocalServer.start();
        JobManager.instance().cancelAll(); // the job manager outlives each test's application
        resetWorkQueues();
        savePlace("Paris, France", 48.8566, 2.3522);
        // Overlay permission is granted by default; tests that need it denied turn it off
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    private static boolean screenOnQueuesNews() {
        // Empties the queue first so that the check sees only the work this broadcast queued.
        clearQueuedWork();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The broadcast is delivered on the main looper, so idling lets the receiver run before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return workQueued(141, GetDataNewsService.class);
    }

    private static View newsView() {
        // The news is an overlay added through the window manager, so it is looked for among the
        // shadow's views rather than in an activity.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // A news window is recognised by its address label; null means none is attached.
            if (view.findViewById(R.id.tv_news_address) != null) return view;
        }
        return null;
    }

    @Test
    public void theFirstScreenOnOfTheDayShowsTodaysWeatherOnce() {
        NewsHelper.setNewsEnabled(app(), true);
        // Enabling news schedules exactly one daily job.
        assertEquals("the daily news job", 1, JobManager.instance().getAllJobRequestsForTag(WeatherNewsJob.TAG).size());
        assertTrue(screenOnQueuesNews());
        GetDataNewsService service = Robolectric.setupService(GetDataNewsService.class);
        // The work runs through the support helper's worker, and its true result is required
        // before the view is inspected.
        assertTrue(runOnWorker(() -> service.onHandleWork(new Intent())));
        View news = newsView();
        assertNotNull(news);
        assertEquals("Paris, France", text(news, R.id.tv_news_address));
        // Day low and high in Celsius, each possibly negative, for example 12°C / 21°C.
        assertTrue(text(news, R.id.tv_news_temperature).matches("-?\\d+°C / -?\\d+°C"));
        news.performClick();
        assertNull("a tap dismisses it", newsView());

        // A second screen-on on the same day queues nothing.
        assertFalse("shown once a day", screenOnQueuesNews());
        // Running the service again anyway must not bring the view back.
        assertTrue(runOnWorker(() -> service.onHandleWork(new Intent())));
        assertNull(newsView());
    }

    @Test
    public void nothingWithNewsOffOrWithoutTheOverlayPermission() {
        // News starts off, so a screen-on queues nothing until it is enabled.
        assertFalse(screenOnQueuesNews());
        NewsHelper.setNewsEnabled(app(), true);
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(screenOnQueuesNews());
    }

    @Test
    public void theHomeAsksForThePermissionAndTwoCancelsTurnNewsOff() {
        ShadowSettings.setCanDrawOverlays(false);
        NewsHelper.setNewsEnabled(app(), true);
        MainActivity home = AppTestSupport.startApp();
        // The first dialog appears on starting the home; the second is requested explicitly.
        for (int cancel = 1; cancel <= 2; cancel++) {
            if (cancel == 2) home.showNewsPermissionDialog(true);
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue("news permission dialog " + cancel, dialog.isShowing());
            // Each cancel uses the negative button, and idling lets its callback run.
            dialog.getActionButton(DialogAction.NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further request after two cancels must leave news off with its daily job cancelled.
        home.showNewsPermissionDialog(true);
        assertFalse(NewsHelper.isNewsEnabled(app()));
        assertTrue(JobManager.instance().getAllJobRequestsForTag(WeatherNewsJob.TAG).isEmpty());
    }
}
