/*
 * Alarm receiver that restarts the ongoing notification service with an empty intent, but only
 * while the ongoing notification setting is on.
 */
package com.evlavan.live.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;
import com.utility.DebugLog;

public class AlarmOngoingNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DebugLog.loge("");
            // Exceptions from the check or the service start are caught and logged, so a failure
            // does not escape onReceive.
            if (WeatherUtils.isOngoingNotificationEnabled(context)) {
                OngoingNotificationService.start(context, new Intent());
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }
}
