/*
 * Sends the boot, minute-tick and screen-on broadcasts and checks what the app restarts or
 * refreshes. After boot it compares queued work, daily notification jobs and started services with
 * the saved settings. For the other two broadcasts, WeatherUtils.shouldRefresh turning from due to
 * not due is the sign that a refresh ran. Each test starts with no jobs, empty work queues and one
 * saved place.
 */
package com.evlavan.live.weather.forecast.receiver;

import static com.evlavan.live.weather.forecast.service.ServicesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.service.LocationService;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Boot, the minute tick and the screen turning on. */
@RunWith(RobolectricTestRunner.class)
public class BootAndScreenReceiversTest {

    private Context app;

    @Before
    public void setUp() {
        app = app();
        JobManager.instance().cancelAll(); // the job manager outlives each test's application
        resetWorkQueues();
        savePlace("Paris, France", 48.8566, 2.3522);
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent started;
        // getNextStartedService removes each intent it returns, so this drains the list and a
        // later call sees only newer starts.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            names.add(started.getComponent().getClassName());
        }
        return names;
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers run on the main looper, and idling delivers the broadcast before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootBringsBackWhatTheSettingsSay() {
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app);
        // The daily notification flag is stored as a string, while the other two are stored as
        // booleans.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        boot();
        assertTrue("ongoing notification", workQueued(121, OngoingNotificationService.class));
        // Daily notifications are three jobs, one tag for each of slots 1 to 3, each scheduled
        // once.
        for (int slot = 1; slot <= 3; slot++) {
            assertEquals(1, JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + slot).size());
        }
        List<String> services = startedServices();
        assertTrue(services.contains(ServiceLockScreen.class.getName()));
        assertTrue(services.contains(LocationService.class.getName()));
    }

    @Test
    public void bootWithEverythingOffStartsOnlyTheLocationService() {
        // Ongoing notification and lock screen are off by default, so only the daily flag needs
        // setting.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", app);
        boot();
        assertFalse(workQueued(121, OngoingNotificationService.class));
        assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").isEmpty());
        List<String> services = startedServices();
        assertFalse(services.contains(ServiceLockScreen.class.getName()));
        // LocationService starts on boot whatever the settings say.
        assertTrue(services.contains(LocationService.class.getName()));
    }

    @Test
    public void theMinuteTickRefreshesWhenItIsDue() {
        assertTrue(WeatherUtils.shouldRefresh(app));
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // The tick refreshes on another thread, so the check polls until shouldRefresh turns
        // false.
        assertTrue("refreshed on its thread", idleUntil(() -> !WeatherUtils.shouldRefresh(app)));
    }

    @Test
    public void theScreenTurningOnRefreshes() {
        assertTrue(WeatherUtils.shouldRefresh(app));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen-on refresh completes within the main-looper idle above, so no polling is
        // needed.
        assertFalse(WeatherUtils.shouldRefresh(app));
    }
}
