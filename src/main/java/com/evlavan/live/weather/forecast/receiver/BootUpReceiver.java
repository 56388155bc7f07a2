/*
 * Each step has its own condition and they run in a fixed order inside one try block. An exception
 * in an earlier step therefore skips every later one, including the unconditional location service
 * start at the end. The settings are read from stored preferences, and the daily notification flag
 * is stored as a string that is parsed here.
 */
package com.evlavan.live.weather.forecast.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.live.weather.forecast.core.StartupHelper;
import com.evlavan.live.weather.forecast.helper.NotificationScheduler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.service.LocationService;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;
import com.utility.RuntimePermissions;

/**
 * Restores news, notifications, the lock screen and location updates after the
 * device boots.
 */
public class BootUpReceiver extends BroadcastReceiver {

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // News is scheduled only when it is due and the app is allowed to draw over other
            // apps.
            if (NewsHelper.shouldScheduleNews(context)
                    && RuntimePermissions.checkOverlayPermission(context)) {
                NewsHelper.scheduleNews(context);
            }

            if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                NotificationScheduler.startOngoingService(context);
                // Reports the service start to StartupHelper right after the service is started.
                StartupHelper.onOngoingServiceStarted();
            }

            // Boolean.parseBoolean gives true only for "true", ignoring case; a missing or
            // different value leaves daily notifications unscheduled.
            if (Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context))) {
                NotificationScheduler.scheduleDailyNotifications(context);
            }

            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                context.startService(new Intent(context, ServiceLockScreen.class));
            }
            // The location service starts on every boot, whatever the settings checked above.
            context.startService(new Intent(context, LocationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
