/*
 * Starts and stops the ongoing notification and its refresh alarm, and sets up three daily
 * notifications at hours 6, 12 and 18. Each daily notification is scheduled twice: as a tagged job
 * through JobScheduler, and as a repeating AlarmManager alarm that starts AlarmService. Cancelling
 * works by rebuilding an equal PendingIntent: the same target class and request code (102 for the
 * ongoing broadcast, 111 to 113 for the daily service alarms). AlarmManager.cancel only removes an
 * alarm whose PendingIntent matches. scheduleDailyNotifications clears the old jobs and alarms
 * before adding new ones.
 */
package com.evlavan.live.weather.forecast.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.core.JobScheduler;
import com.evlavan.live.weather.forecast.core.StartupHelper;
import com.evlavan.live.weather.forecast.receiver.AlarmOngoingNotification;
import com.evlavan.live.weather.forecast.service.AlarmService;

import java.util.Calendar;

public class NotificationScheduler
{
    /**
     * start the on going notification, and its refresh alarm 102 every 30 minutes
     */
    public static void startOngoingService(Context context)
    {
        OngoingNotifier.scheduleOngoingNotification(context);
    }

    /**
     * stop the notification
     */
    public static void cancelOngoingNotifications(Context context)
    {
        // Removes the posted notification with id 1122, the same id that
        // OngoingNotifier.cancelOngoingNotification removes.
        NotificationManagerCompat.from(context).cancel(1122);

        StartupHelper.onOngoingNotificationDisabled();

        // If this alarm were not cancelled, the repeating 30-minute broadcast would keep firing
        // after the notification is gone.
        cancelAlarmNotification(context);
    }

    /**
     * stop the alarm notification
     */
    private static void cancelAlarmNotification(Context context)
    {

        // Any failure here is printed and swallowed, so the notification removal and the
        // StartupHelper call above still stand.
        try
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Uses the same receiver class, request code 102 and flag as
            // OngoingNotifier.scheduleOngoingNotification, so that cancel matches the registered
            // alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 102,
                    new Intent(context, AlarmOngoingNotification.class), PendingIntent.FLAG_UPDATE_CURRENT);
            assert alarmManager != null;
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * reschedule the daily notification jobs
     */
    public static void scheduleDailyNotifications(Context context)
    {
        // Clearing first removes earlier jobs under these tags and the alarms under codes 111 to
        // 113, so that calling this again replaces the schedule rather than stacking it.
        cancelDailyNotificationJobs(context);

        JobScheduler.schedule("DailyNotificationJob_1", 6);
        JobScheduler.schedule("DailyNotificationJob_2", 12);
        JobScheduler.schedule("DailyNotificationJob_3", 18);

        // The alarm path: AlarmService at the same hours, under the request codes cancelled below.
        scheduleDailyAlarm(context, 111, 6);
        scheduleDailyAlarm(context, 112, 12);
        scheduleDailyAlarm(context, 113, 18);
    }

    /**
     * Sets a daily repeating RTC_WAKEUP alarm that starts AlarmService at hourOfDay:00:00 local
     * time and carries the hour as the HOUR_OF_DAY extra. PendingIntent matching ignores extras,
     * so cancelDailyNotificationJobs can cancel it with a bare intent.
     */
    private static void scheduleDailyAlarm(Context context, int requestCode, int hourOfDay)
    {
        Intent intent = new Intent(context, AlarmService.class);
        intent.putExtra("HOUR_OF_DAY", hourOfDay);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // A time already passed today moves to tomorrow. For example, at 13:30 the hour-12 alarm
        // first fires tomorrow at 12:00, while the hour-18 alarm fires today.
        if (calendar.getTimeInMillis() < System.currentTimeMillis())
        {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Repeats every INTERVAL_DAY. Setting an alarm with an equal PendingIntent replaces the
        // old one, and FLAG_UPDATE_CURRENT refreshes the stored extra.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Cancels the three daily alarms and every job under the three daily tags. Request codes 111,
     * 112 and 113 must stay in step with the scheduleDailyAlarm calls, or those alarms survive.
     */
    public static void cancelDailyNotificationJobs(Context context)
    {

        Intent intent = new Intent(context, AlarmService.class);
        final AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent morningIntent = PendingIntent.getService(context, 111, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent noonIntent = PendingIntent.getService(context, 112, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent eveningIntent = PendingIntent.getService(context, 113, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        assert (alarm != null);
        alarm.cancel(morningIntent);
        alarm.cancel(noonIntent);
        alarm.cancel(eveningIntent);

        JobManager jobManager = JobManager.instance();
        jobManager.cancelAllForTag("DailyNotificationJob_1");
        jobManager.cancelAllForTag("DailyNotificationJob_2");
        jobManager.cancelAllForTag("DailyNotificationJob_3");
    }
}
