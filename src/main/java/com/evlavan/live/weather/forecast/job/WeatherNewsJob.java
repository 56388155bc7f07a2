package com.evlavan.live.weather.forecast.job;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.news.GetDataNewsService;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.utility.RuntimePermissions;

/**
 * The daily weather news (tag WeatherNewsJob, scheduled by NewsHelper): wakes the app once a day,
 * which registers the screen-on receiver again, and shows the news now if the screen is on.
 */
public class WeatherNewsJob extends DailyJob {

    public static final String TAG = "WeatherNewsJob";

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        Context context = getContext();
        if (WeatherUtils.isScreenOn(context) && NewsHelper.canShowWeatherNews(context)
                && RuntimePermissions.checkOverlayPermission(context)) {
            GetDataNewsService.start(context, new Intent());
        }
        return DailyJobResult.SUCCESS;
    }
}
