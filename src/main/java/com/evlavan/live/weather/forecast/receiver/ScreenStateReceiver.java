/*
 * Handles screen-on and user-present broadcasts and ignores other actions and a null action. Only
 * screen-on can start the news service. Both actions then go through a refresh step throttled by a
 * stored timestamp, which in turn may restart the ongoing notification and start location updates.
 */
package com.evlavan.live.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.evlavan.live.weather.forecast.helper.PermissionChecker;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.news.GetDataNewsService;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.service.LocationService;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DebugLog.loge("action: " + action);
        if (action != null) {
            if (action.equals(Intent.ACTION_SCREEN_ON)
                    || action.equals(Intent.ACTION_USER_PRESENT)) {
                if (action.equals(Intent.ACTION_SCREEN_ON))
                    showWeatherNews(context);
                handleScreenOn(context);
            }
        }
    }

    public void showWeatherNews(Context context) {
        DebugLog.loge("can Show Weather News: " + NewsHelper.canShowWeatherNews(context));
        if (NewsHelper.canShowWeatherNews(context)
                && RuntimePermissions.checkOverlayPermission(context)) {
            try {
                GetDataNewsService.start(context, new Intent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleScreenOn(Context context) {
        // The timestamp is overwritten before the check, so the gap is measured from the previous
        // screen event, not from the previous refresh. For example, a screen-on at 0 s refreshes,
        // then a user-present at 5 s gives 5000 ms, which is under 60000, so it is skipped. The
        // first call reads 0 and always refreshes.
        long lastTimeScreenOn = SharedPreference.getLong(context, "last_time_screen_on", 0);
        SharedPreference.setLong(context, "last_time_screen_on", System.currentTimeMillis());
        if (System.currentTimeMillis() - lastTimeScreenOn > 1 * 60 * 1000) {
            DebugLog.loge("LAST_TIME_SCREEN_ON greater than 1 minute");
            WeatherUtils.refresh(context);

            // Below API 26 the ongoing notification service is restarted here as well; from
            // Android O on, this receiver does not start it.
            if (WeatherUtils.isOngoingNotificationEnabled(context) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                OngoingNotificationService.start(context, new Intent());
            }
            // The location service starts only with location permission and when an update is due.
            // A failed start is logged and does not stop the receiver.
            if (PermissionChecker.getInstance().hasLocationPermission(context)) {
                if (WeatherUtils.shouldUpdateLocation(context)) {
                    try {
                        context.startService(new Intent(context, LocationService.class));
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            }
        }
    }
}
