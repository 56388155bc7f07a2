/*
 * Controls the persistent notification and checks whether the app may post notifications.
 * scheduleOngoingNotification registers a 30-minute repeating broadcast alarm to
 * AlarmOngoingNotification under request code 102, then starts OngoingNotificationService at once.
 * cancelOngoingNotification rebuilds that same PendingIntent to cancel the alarm and removes
 * notification 1122. The static methods use the context they are given. areNotificationsEnabled
 * reads the static appContext, which only the constructor sets, so an instance must be built with
 * a context before it is called.
 */
package com.evlavan.live.weather.forecast.helper;

import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.evlavan.live.weather.forecast.receiver.AlarmOngoingNotification;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

public class OngoingNotifier
{
    /**
     * Shared by every instance; each new construction overwrites it.
     */
    public static Context appContext;

    public OngoingNotifier(Context applicationContext)
    {
        appContext =  applicationContext;
    }

    /**
     * Returns true if notifications are enabled globally for the current app.
     */
    public boolean areNotificationsEnabled()
    {
        // From KitKat on, asks AppOpsManager through reflection whether OP_POST_NOTIFICATION is
        // MODE_ALLOWED for this app's uid and package. Below KitKat it always answers true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            AppOpsManager appOpsManager = (AppOpsManager) appContext.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = appContext.getApplicationInfo();
            String pkg = appContext.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass;

            try
            {
                // The op constant and checkOpNoThrow are looked up by name at runtime. A platform
                // that lacks either throws one of the exceptions caught below.
                appOpsClass = Class.forName(AppOpsManager.class.getName());

                int opPostNotificationValue;
                Method checkOpNoThrowMethod;

                Field opPostNotification = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                // The field is static, so the object passed to get is ignored; the boxed value is
                // unboxed into the op code.
                opPostNotificationValue = (Integer) opPostNotification.get(Integer.class);

                checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                // checkOpNoThrow returns a mode instead of throwing. Any mode other than
                // MODE_ALLOWED, such as MODE_IGNORED, counts as disabled.
                int invoke = (Integer) checkOpNoThrowMethod.invoke(appOpsManager, opPostNotificationValue, uid, pkg);

                return (invoke == AppOpsManager.MODE_ALLOWED);
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            // When reflection fails, the support library's answer is used.
            return NotificationManagerCompat.from(appContext).areNotificationsEnabled();
        }
        else
        {
            return true;
        }
    }

    public static void scheduleOngoingNotification(Context context)
    {
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Request code 102 and this intent must match cancelOngoingNotification and
        // NotificationScheduler, or the repeating alarm cannot be cancelled.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is in 30 minutes, and the alarm fires every 30 minutes after that and
        // wakes the device.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HALF_HOUR, AlarmManager.INTERVAL_HALF_HOUR, pIntent);
        // Starts the service right away; the alarm refreshes it from then on.
        OngoingNotificationService.start(context, new Intent());
    }

    /**
     * Cancels the 30-minute alarm and removes notification 1122. Unlike
     * NotificationScheduler.cancelOngoingNotifications, it does not call StartupHelper.
     */
    public static void cancelOngoingNotification(Context context)
    {
        Intent intent = new Intent(context, AlarmOngoingNotification.class);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(PendingIntent.getBroadcast(context, 102, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManagerCompat.from(context).cancel(1122);
    }
}
