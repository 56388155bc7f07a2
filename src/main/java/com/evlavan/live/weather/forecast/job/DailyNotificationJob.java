/*
 * Runs once a day for each scheduled slot, passes that slot's hour from the job extras to the
 * notification service, and reports success.
 */
package com.evlavan.live.weather.forecast.job;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.evernote.android.job.DailyJob;
import com.evlavan.live.weather.forecast.service.DailyNotificationService;

/**
 * The daily notification slot (tags DailyNotificationJob_1..3, scheduled by core.JobScheduler):
 * hands its hour to DailyNotificationService.
 */
public class DailyNotificationJob extends DailyJob {

    public static final String TAG_PREFIX = "DailyNotificationJob_";

    @NonNull
    @Override
    protected DailyJobResult onRunDailyJob(@NonNull Params params) {
        Intent intent = new Intent();
        // -1 stands in for a missing HOUR_OF_DAY extra, and the service receives it unchanged.
        intent.putExtra("HOUR_OF_DAY", params.getExtras().getInt("HOUR_OF_DAY", -1));
        DailyNotificationService.startWork(getContext(), intent);
        return DailyJobResult.SUCCESS;
    }
}
