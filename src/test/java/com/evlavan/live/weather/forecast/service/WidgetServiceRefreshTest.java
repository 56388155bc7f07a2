/*
 * Places widgets for a saved place and a cached forecast using WidgetTestBase helpers. It then
 * checks that a refresh tap, a missing forecast or a forecast saved 31 minutes ago queues job 114
 * for WidgetService. runWidgetService performs that work on a worker thread while idling the main
 * looper. The widget's temperature is then compared with the Celsius value of what was fetched and
 * stored. setUp starts the local server that answers the fetch and keeps the platform job
 * scheduler for the pending-job checks.
 */
package com.evlavan.live.weather.forecast.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;
import com.evlavan.live.weather.forecast.widgets.WidgetTestBase;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.LocalServer;

/**
 * Widgets fetch their place's forecast through WidgetService (JobIntentService, job 114) from the
 * local server and redraw with it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetServiceRefreshTest extends WidgetTestBase {
    private JobScheduler jobScheduler;

    @Before
    public void setUp() {
        LocalServer.start();
        jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void refreshTapFetchesThroughWidgetServiceAndRedraws() throws Exception {
        Address paris = savePlace("Paris, France", 48.8566, 2.3522);
        // The cached 100°F draws as 38, because 37.8 rounds up.
        saveWeather(paris, weatherJson(100, 100, 100, "0"));
        int id = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals("38", text(id, R.id.tv_temp));
        // A 45-minute-old cache is stale, and clearing the scheduler afterwards means the pending
        // job checked later comes from the tap.
        ageWeather(paris, 45);
        jobScheduler.cancelAll();

        // as on Android, a whole update replaces what the widget drew
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        click(id, R.id.iv_refresh_widget);

        // the tap only swaps the refresh icon: the widget keeps what it drew
        assertEquals("38", text(id, R.id.tv_temp));
        assertRefreshQueued();
        // Uses the address id stored for this widget, which is also the key the forecast is stored
        // under.
        runWidgetService(WidgetHelper.getWidgetAddressId(app, id));
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Paris, France");
        // An update time under a minute old shows that the stored forecast was fetched, not the
        // aged cache.
        assertTrue(System.currentTimeMillis() - fetched.getUpdatedTime() < 60000);
        // The redrawn value must equal the fetched temperature in Celsius, rounded as celsius
        // rounds it.
        assertEquals(celsius(fetched.getCurrently().getTemperature()), text(id, R.id.tv_temp));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget).getVisibility());
    }

    @Test
    public void missingForecastIsFetchedWhenTheWidgetDraws() throws Exception {
        savePlace("Berlin, Germany", 52.52, 13.405);
        int id = placeWidget(WidgetTransparentProvider_4x4.class, R.layout.view_widget_transparent_4x4);
        // With no cached forecast, the widget draws "--" and shows its refresh animation until the
        // service finishes.
        assertEquals("--", text(id, R.id.tv_temp));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());

        assertRefreshQueued();
        runWidgetService("Berlin, Germany");
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Berlin, Germany");
        assertNotNull(fetched);
        assertEquals(celsius(fetched.getCurrently().getTemperature()), text(id, R.id.tv_temp));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
    }

    @Test
    public void staleForecastIsFetchedWhenTheWidgetDraws() throws Exception {
        Address tokyo = savePlace("Tokyo, Japan", 35.6762, 139.6503);
        saveWeather(tokyo, weatherJson(100, 100, 100, "0"));
        // At 31 minutes old, the forecast is fetched again on draw, while the cached 38 is still
        // drawn first.
        ageWeather(tokyo, 31);
        int id = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        assertEquals("38", text(id, R.id.tv_temp));

        assertRefreshQueued();
        runWidgetService("Tokyo, Japan");
        WeatherEntity fetched = ApplicationModules.getInstants().getWeatherData(app, "Tokyo, Japan");
        assertEquals(celsius(fetched.getCurrently().getTemperature()), text(id, R.id.tv_temp));
    }

    private void assertRefreshQueued() {
        // 114 is the job id WidgetService work is queued under.
        JobInfo job = shadowOf(jobScheduler).getPendingJob(114);
        assertNotNull("WidgetService work was not queued", job);
        assertEquals(WidgetService.class.getName(), job.getService().getClassName());
    }

    /** Runs the queued work as JobIntentService does: onHandleWork on a worker thread. */
    private void runWidgetService(String addressId) throws InterruptedException {
        WidgetService service = Robolectric.buildService(WidgetService.class).create().get();
        // The work intent is built by hand, with the refresh extra and the address id to fetch.
        Intent work = new Intent(app, WidgetService.class)
                .putExtra("com.evlavan.live.weather.forecast.WIDGET_REFRESH", "com.evlavan.live.weather.forecast.WIDGET_REFRESH")
                .putExtra("ADDRESS_ID", addressId);
        Thread worker = new Thread(() -> service.onHandleWork(work));
        worker.start();
        assertTrue("WidgetService did not finish", idleUntil(() -> !worker.isAlive()));
        // A final idle lets anything the service posted run before the widget is read.
        idle();
    }

    private static String celsius(double fahrenheit) {
        // Rounds to the nearest whole degree, so 37.8 becomes "38".
        return String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(fahrenheit)));
    }
}
