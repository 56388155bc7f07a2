package com.evlavan.live.weather.forecast.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.core.JobScheduler;
import com.evlavan.live.weather.forecast.job.WeatherNewsJob;
import com.evlavan.live.weather.forecast.models.Event;
import com.evlavan.live.weather.forecast.receiver.ScreenStateReceiver;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

/**
 * The daily weather news settings: on or off, and the day it was last shown. The news shows on the
 * first screen-on of a day (ScreenStateReceiver, GetDataNewsService); a daily job at 7 h keeps it
 * going when the process was gone.
 */
public class NewsHelper {

    private static final String KEY_NEWS_ENABLED = "com.evlavan.live.weather.forecast.KEY_WEATHER_NEWS";
    private static final String KEY_NEWS_SHOWN_DAY = "com.evlavan.live.weather.forecast.WEATHER_NEWS_SHOWN_DAY";
    private static final int NEWS_HOUR = 7;

    private static Context registeredContext;

    /** Registers the screen-on receiver once per application (SCREEN_ON reaches only runtime receivers). */
    public static synchronized void initialize(Context context) {
        Context application = context.getApplicationContext();
        if (application == registeredContext) return;
        registeredContext = application;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        application.registerReceiver(new ScreenStateReceiver(), filter);
    }

    /** Schedules the daily news job when news is on and it is not scheduled yet. */
    public static void scheduleUpdates(Context context) {
        if (shouldScheduleNews(context)) {
            scheduleNews(context);
        }
    }

    public static boolean shouldScheduleNews(Context context) {
        return isNewsEnabled(context) && JobManager.instance().getAllJobRequestsForTag(WeatherNewsJob.TAG).isEmpty();
    }

    public static void scheduleNews(Context context) {
        JobScheduler.schedule(WeatherNewsJob.TAG, NEWS_HOUR);
    }

    public static boolean isNewsEnabled(Context context) {
        return SharedPreference.getBoolean(context, KEY_NEWS_ENABLED, false);
    }

    /** Turning news on schedules it, off cancels it; the drawer's switch follows the event. */
    public static void setNewsEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, KEY_NEWS_ENABLED, enabled);
        if (enabled) {
            scheduleNews(context);
        } else {
            JobManager.instance().cancelAllForTag(WeatherNewsJob.TAG);
        }
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }

    /** News is on and was not shown today. */
    public static boolean canShowWeatherNews(Context context) {
        return isNewsEnabled(context) && !today().equals(SharedPreference.getString(context, KEY_NEWS_SHOWN_DAY, ""));
    }

    static void setNewsShownToday(Context context) {
        SharedPreference.setString(context, KEY_NEWS_SHOWN_DAY, today());
    }

    private static String today() {
        return UtilsLib.getDateTime(System.currentTimeMillis(), "yyyy-MM-dd");
    }
}
