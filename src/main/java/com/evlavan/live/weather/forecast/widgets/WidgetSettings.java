/*
 * Reads and writes the widgets' display preferences as single shared-preference values under the
 * public key constants. Only the location-name and date-time setters redraw the widgets, and only
 * when the effective value changes; after the other setters, callers must refresh the widgets
 * themselves. The defaults of those same two settings are computed on each read from
 * AutoStartHelper.isEnabled.
 */
package com.evlavan.live.weather.forecast.widgets;

import android.content.Context;

import com.evlavan.live.weather.forecast.helper.AutoStartHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.utility.SharedPreference;

public class WidgetSettings {
    /**
     * These strings are the stored preference keys; renaming one orphans saved values, and reads
     * fall back to their defaults.
     */
    public static final String TRANSPARENT_WIDGET_OPACITY = "TRANSPARENT_WIDGET_OPACITY";

    public static final String SHOW_SETTING_ON_WIDGET = "SHOW_SETTING_ON_WIDGET";
    public static final String OPEN_CALENDAR_WHEN_CLICK_DATE = "OPEN_CALENDAR_WHEN_CLICK_DATE";
    public static final String OPEN_ALARM_WHEN_CLICK_TIME = "OPEN_ALARM_WHEN_CLICK_TIME";

    public static final String SHOW_CURRENT_LOCATION_NAME = "SHOW_CURRENT_LOCATION_NAME";
    public static final String SHOW_DATE_TIME = "SHOW_DATE_TIME";

    public static void setTransparentOpacity(Context context, float value){
        SharedPreference.setFloat(context, TRANSPARENT_WIDGET_OPACITY, value);
    }

    public static float getTransparentOpacity(Context context){
        // 0.05 until set; the setter stores any float unchecked.
        return SharedPreference.getFloat(context, TRANSPARENT_WIDGET_OPACITY, 0.05F);
    }

    public static void setShowSettingOnWidget(Context context, boolean value){
        SharedPreference.setBoolean(context, SHOW_SETTING_ON_WIDGET, value);
    }

    public static boolean isShowSettingOnWidget(Context context){
        // Shown by default.
        return SharedPreference.getBoolean(context, SHOW_SETTING_ON_WIDGET, true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean value){
        SharedPreference.setBoolean(context, OPEN_CALENDAR_WHEN_CLICK_DATE, value);
    }

    public static boolean isOpenCalendarWhenClickDate(Context context){
        return SharedPreference.getBoolean(context, OPEN_CALENDAR_WHEN_CLICK_DATE, false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean value){
        SharedPreference.setBoolean(context, OPEN_ALARM_WHEN_CLICK_TIME, value);
    }

    public static boolean isOpenAlarmWhenClickTime(Context context){
        return SharedPreference.getBoolean(context, OPEN_ALARM_WHEN_CLICK_TIME, false);
    }

    public static void setShowCurrentLocationName(Context context, boolean value){
        // Compares against the effective old value, including the default. If auto-start is
        // disabled and nothing is stored, the old value is true, so setting true writes the key
        // but triggers no redraw.
        boolean oldValue = isShowCurrentLocationName(context);
        SharedPreference.setBoolean(context, SHOW_CURRENT_LOCATION_NAME, value);
        if(value != oldValue){
            WeatherUtils.updateWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context){
        // Until a value is stored, the default is the opposite of AutoStartHelper.isEnabled and
        // follows it on every read; once any value is written, it no longer does.
        return SharedPreference.getBoolean(context, SHOW_CURRENT_LOCATION_NAME, !AutoStartHelper.isEnabled(context));
    }

    public static void setShowDateTime(Context context, boolean value){
        // Same change-only redraw as setShowCurrentLocationName.
        boolean oldValue = isShowDateTime(context);
        SharedPreference.setBoolean(context, SHOW_DATE_TIME, value);
        if(value != oldValue){
            WeatherUtils.updateWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context){
        // The default follows AutoStartHelper the same way as the location-name setting.
        return SharedPreference.getBoolean(context, SHOW_DATE_TIME, !AutoStartHelper.isEnabled(context));
    }
}
