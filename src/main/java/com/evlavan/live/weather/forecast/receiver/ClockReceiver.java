/*
 * Handles the system's per-minute time tick by refreshing weather data on a new thread when a
 * refresh is due. A REFRESH_ONGOING_NOTIFICATION broadcast instead restarts the ongoing
 * notification service with an empty intent.
 */
package com.evlavan.live.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;
import com.utility.DebugLog;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.logd("ON_TICK");

        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            // The refresh runs on its own thread, so onReceive, which runs on the main thread,
            // returns at once.
            if (WeatherUtils.shouldRefresh(context))
                new Thread(() -> refreshInBackground(context)).start();
        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION")) {
            OngoingNotificationService.start(context, new Intent());
        }
    }

    private static void refreshInBackground(Context context) {
        WeatherUtils.refresh(context);
    }
}
