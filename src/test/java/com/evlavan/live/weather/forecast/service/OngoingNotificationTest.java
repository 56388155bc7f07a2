/*
 * Checks ongoing notification 1122. The home toggle sets KEY_ONGOING_NOTIFICATION, queues
 * OngoingNotificationService as job 121 and sets a 30-minute alarm aimed at
 * AlarmOngoingNotification. runService performs the service's work on a worker thread and returns
 * the notification's inflated custom view. The tests follow the refresh button, the °F switch and
 * turning the notification off, check the status icon names for below-zero temperatures, and check
 * that nothing is posted while the setting is off.
 */
package com.evlavan.live.weather.forecast.service;

import static com.evlavan.live.weather.forecast.service.ServicesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.receiver.AlarmOngoingNotification;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

import stubs.server.LocalServer;

/** The ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class OngoingNotificationTest {

    private Address place;

    @Before
    public void setUp() {
        LocalServer.start();
        // Empties JobIntentService's per-class enqueuer cache. Otherwise work would go to an
        // earlier test's job scheduler, and workQueued would find nothing.
        resetWorkQueues();
        place = savePlace("Paris, France", 48.8566, 2.3522);
    }

    /**
     * Finds the alarm whose PendingIntent targets AlarmOngoingNotification; it returns null once
     * that alarm is cancelled.
     */
    private static ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmOngoingNotification.class.getName())) {
                return alarm;
            }
        }
        return null;
    }

    private static View runService() {
        OngoingNotificationService service = Robolectric.setupService(OngoingNotificationService.class);
        // onHandleWork runs on its own thread because it waits on the main looper, which
        // runOnWorker keeps idling.
        assertTrue("the worker ends", runOnWorker(() -> service.onHandleWork(new Intent())));
        // Two more seconds of looper time let the notification post finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification notification = notification(1122);
        assertNotNull("ongoing notification 1122", notification);
        return contentView(notification);
    }

    private static String statusIcon() {
        // The small icon's resource entry name starts with t for °C or f for °F and ends with a
        // number.
        return app().getResources().getResourceEntryName(notification(1122).getSmallIcon().getResId());
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void turningOnShowsPlaceAndTemperatureRefreshesAndTurningOffRemovesIt() {
        Context app = app();
        MainActivity home = AppTestSupport.startApp();
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", app));
        assertTrue(workQueued(121, OngoingNotificationService.class));
        String first = ApplicationModules.getAddressList(app).get(0).getFormatted_address();
        // 30 minutes is 1,800,000 ms.
        assertEquals("refreshed every 30 minutes", 30 * 60 * 1000, refreshAlarm().interval);

        View view = runService();
        assertEquals(first, text(view, R.id.tv_address_name));
        assertTrue(text(view, R.id.tv_temperature), text(view, R.id.tv_temperature).matches("-?\\d+°C \\(.+\\)"));
        assertTrue(text(view, R.id.tv_time_system).matches("\\d\\d:\\d\\d"));
        assertTrue(statusIcon(), statusIcon().matches("t\\d+"));
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_refresh_notification).getVisibility());
        // FLAG_NO_CLEAR keeps the notification from being swiped away.
        assertTrue((notification(1122).flags & Notification.FLAG_NO_CLEAR) != 0);

        // The refresh button sends REFRESH_ONGOING_NOTIFICATION to ClockReceiver, which queues the service again;
        // with a stale cache it fetches the weather again.
        clearQueuedWork();
        // 200°F saved 60 minutes ago makes a stale cache, and its Celsius form, 93°C, must not
        // survive the refresh.
        saveWeather(ApplicationModules.getAddressList(app).get(0), 200, "Clear", "clear-day", 60);
        view.findViewById(R.id.iv_refresh_notification).performClick();
        // The button's broadcast is delivered on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("refresh queues the service", workQueued(121, OngoingNotificationService.class));
        view = runService();
        assertTrue("fresh weather replaces the stale cache: " + text(view, R.id.tv_temperature),
                !text(view, R.id.tv_temperature).startsWith("93°C"));

        // The home's °F/°C switch restarts it in °F.
        clearQueuedWork();
        // Flipping the unit must queue the service again by itself.
        home.findViewById(R.id.tg_temperature_unit_home).performClick();
        assertTrue(workQueued(121, OngoingNotificationService.class));
        view = runService();
        assertTrue(text(view, R.id.tv_temperature).matches("-?\\d+°F \\(.+\\)"));
        assertTrue(statusIcon().matches("f\\d+"));

        // The same click that turns the notification off removes it and cancels the refresh alarm.
        home.findViewById(R.id.tg_notifi_ongoing).performClick();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", app));
        assertNull(notification(1122));
        assertNull("the refresh alarm is cancelled", refreshAlarm());
    }

    @Test
    public void belowZeroTemperaturesUseTheShiftedStatusIcons() {
        PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, app());
        saveWeather(place, 23, "Snow", "snow", 0); // 23°F = -5°C
        assertTrue(text(runService(), R.id.tv_temperature).startsWith("-5°C"));
        assertEquals("t65", statusIcon());
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", app());
        // In °F the saved value is shown without conversion, so -5 is saved to get -5°F.
        saveWeather(place, -5, "Snow", "snow", 0);
        assertTrue(text(runService(), R.id.tv_temperature).startsWith("-5°F"));
        assertEquals("f145", statusIcon());
    }

    @Test
    public void nothingIsShownWhileTheSettingIsOff() {
        saveWeather(place, 70, "Clear", "clear-day", 0);
        // The setting was never turned on in this test, so the service must finish without posting
        // anything.
        Robolectric.setupService(OngoingNotificationService.class).onHandleWork(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(notification(1122));
    }
}
