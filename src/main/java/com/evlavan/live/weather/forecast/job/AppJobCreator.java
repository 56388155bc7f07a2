/*
 * Maps a job tag to a new job for the job library: any tag with the daily-notification prefix
 * gives a DailyNotificationJob, the news tag a WeatherNewsJob, and either widget tag a WidgetJob.
 */
package com.evlavan.live.weather.forecast.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evlavan.live.weather.forecast.widgets.WidgetJob;

/** Makes the app's scheduled jobs from their tags (registered in BaseApplication). */
public class AppJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        // A prefix match, not equality, so every suffixed slot tag maps to this one job class.
        if (tag.startsWith(DailyNotificationJob.TAG_PREFIX)) {
            return new DailyNotificationJob();
        }
        if (WeatherNewsJob.TAG.equals(tag)) {
            return new WeatherNewsJob();
        }
        if (WidgetJob.TAG_UPDATE.equals(tag) || WidgetJob.TAG_REFRESH.equals(tag)) {
            return new WidgetJob();
        }
        return null;
    }
}
