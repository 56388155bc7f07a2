/*
 * Drives the daily forecast notification from switch to display. Turning the drawer toggle on must
 * register one job per slot tag (6, 12 and 18 h) and one daily repeating alarm per slot aimed at
 * AlarmService. A slot run through DailyNotificationService or AlarmService must then post
 * notification 1100 with the first saved place and a temperature line. setClock shifts the default
 * time zones so the code under test sees a chosen local time; setUp saves both zones and tearDown
 * restores them. Each test starts the local server, clears the JobManager and saves Paris as the
 * place.
 */
package com.evlavan.live.weather.forecast.service;

import static com.evlavan.live.weather.forecast.service.ServicesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.job.AppJobCreator;
import com.evlavan.live.weather.forecast.job.DailyNotificationJob;

import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.Calendar;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

import stubs.server.LocalServer;

/** The daily notification at 6, 12 and 18 h. */
@RunWith(RobolectricTestRunner.class)
public class DailyNotificationTest {

    /**
     * Holds the default zones captured before a test so that tearDown can undo setClock; both are
     * kept because setClock changes both Java's and Joda's defaults.
     */
    private TimeZone zone;
    private DateTimeZone jodaZone;

    @Before
    public void setUp() {
        LocalServer.start();
        JobManager.instance().cancelAll(); // the job manager outlives each test's application
        zone = TimeZone.getDefault();
        jodaZone = DateTimeZone.getDefault();
        savePlace("Paris, France", 48.8566, 2.3522);
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
        TimeZone.setDefault(zone);
        DateTimeZone.setDefault(jodaZone);
    }

    /** Moves the device's local clock (its time zone) so that it now reads hour:minute and about 30 s. */
    private static void setClock(int hour, int minute) {
        long day = 24 * 60;
        // Gives the minutes since UTC midnight right now; subtracting this from the wanted local
        // minute gives the zone offset.
        long utcMinute = System.currentTimeMillis() / 60000 % day;
        // floorMod keeps the difference in 0..1439, and the next line moves values above 720 into
        // the negative range. For example, UTC 20:00 (1200) and a target of 06:02 (362) give
        // floorMod(-838) = 602, which is GMT+10:02. UTC 02:00 (120) and a target of 18:20 (1100)
        // give 980, which becomes -460, that is GMT-07:40.
        long offset = Math.floorMod(hour * 60 + minute - utcMinute, day);
        if (offset > 12 * 60) offset -= day;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
        // Joda's default gets the same offset in milliseconds, so code using either time library
        // reads the same local time.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset * 60000));
    }

    /**
     * The slot is passed as the HOUR_OF_DAY extra, the same extra the scheduled job requests
     * carry.
     */
    private static Intent slot(int hour) {
        return new Intent().putExtra("HOUR_OF_DAY", hour);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void turningOnSchedulesTheThreeSlotsAndASlotShowsTheForecastOnce() {
        Context app = app();
        MainActivity home = AppTestSupport.startApp();
        // The drawer's alarm toggle is the path that turns the feature on; the preference is then
        // stored as the string "true".
        home.findViewById(R.id.tg_alarm).performClick();
        assertTrue(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app)));
        int[] hours = {6, 12, 18};
        for (int i = 0; i < 3; i++) {
            // Slot tags are numbered from 1, so index i maps to tag suffix i+1 and to hours[i].
            String tag = "DailyNotificationJob_" + (i + 1);
            Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
            assertEquals(1, requests.size());
            assertEquals(hours[i], requests.iterator().next().getExtras().getInt("HOUR_OF_DAY", -1));
            // Checks that AppJobCreator maps every slot tag back to DailyNotificationJob.
            assertTrue(new AppJobCreator().create(tag) instanceof DailyNotificationJob);
        }
        // A TreeSet sorts the hours, so the string comparison below does not depend on alarm
        // order; alarms aimed at other components are skipped.
        Set<Integer> alarmHours = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(AlarmService.class.getName())) {
                assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
                Calendar trigger = Calendar.getInstance();
                // The trigger hour is read in the current default zone, before setClock moves it.
                trigger.setTimeInMillis(alarm.triggerAtTime);
                alarmHours.add(trigger.get(Calendar.HOUR_OF_DAY));
            }
        }
        assertEquals("[6, 12, 18]", alarmHours.toString());

        // Two minutes past six falls inside the window in which a slot fires; the last test shows
        // that twenty minutes past is too late.
        setClock(6, 2);
        DailyNotificationService service = Robolectric.setupService(DailyNotificationService.class);
        service.onHandleWork(slot(6));
        // Pumps the looper until the forecast answer arrives and the notification appears, for at
        // most 15 s.
        assertTrue(idleUntil(() -> notification(1100) != null));
        Notification shown = notification(1100);
        assertEquals(ApplicationModules.getAddressList(app).get(0).getFormatted_address(),
                shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(text(shown), text(shown).matches("-?\\d+°C \\(.+\\)"));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue("the cached post and its refresh alert once", (shown.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0);

        // The same slot again, by either path, shows nothing more.
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1100);
        // Cancelling first means any second post would be visible. Both AlarmService and the job
        // service are then run for the same slot, and neither may post again.
        Robolectric.setupService(AlarmService.class).onHandleIntent(slot(6));
        service.onHandleWork(slot(6));
        // Two seconds of looper time give any posted work a chance to run before the absence is
        // asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(notification(1100));

        // Turning off in the drawer cancels the slots.
        home.findViewById(R.id.tg_alarm).performClick();
        AppTestSupport.settle();
        assertEquals("false", PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", app));
        // Only the first slot's tag is checked after turning off.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_1").isEmpty());
    }

    @Test
    public void theAlarmPathShowsItsSlotInFahrenheit() {
        // The unit preference is the string "true" under KEY_TEMPERATURE_F.
        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", app());
        setClock(12, 1);
        Robolectric.setupService(AlarmService.class).onHandleIntent(slot(12));
        assertTrue(idleUntil(() -> notification(1100) != null));
        assertTrue(text(notification(1100)).matches("-?\\d+°F \\(.+\\)"));
    }

    @Test
    public void aSlotFiresOnlyInTheFirstMinutesOfItsHour() {
        // Twenty minutes past the slot hour is too late, and 17:02 is in the hour before the slot,
        // so neither run may post notification 1100.
        setClock(18, 20);
        Robolectric.setupService(DailyNotificationService.class).onHandleWork(slot(18));
        setClock(17, 2);
        Robolectric.setupService(DailyNotificationService.class).onHandleWork(slot(18));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(notification(1100));
    }
}
