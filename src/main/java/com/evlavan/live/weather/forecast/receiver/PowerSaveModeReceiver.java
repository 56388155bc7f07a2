package com.evlavan.live.weather.forecast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evlavan.live.weather.forecast.helper.WeatherUtils;

/**
 * Registered at runtime by WidgetHelper for ACTION_POWER_SAVE_MODE_CHANGED: redraws the widgets so
 * their power-save warning icon follows the mode.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WeatherUtils.updateWidgets(context);
    }
}
