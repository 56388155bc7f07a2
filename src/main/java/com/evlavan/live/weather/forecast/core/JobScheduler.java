package com.evlavan.live.weather.forecast.core;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

/**
 * Daily android-job jobs: each tag runs once a day in the first five minutes of its hour.
 * job.AppJobCreator makes the job for the tag; the job reads the hour from the "HOUR_OF_DAY" extra.
 */
public class JobScheduler {

    public static void schedule(String tag, int hourOfDay) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt("HOUR_OF_DAY", hourOfDay);
        long start = TimeUnit.HOURS.toMillis(hourOfDay);
        // DailyJob replaces a request of the same tag that was scheduled before.
        DailyJob.schedule(new JobRequest.Builder(tag).setExtras(extras), start, start + TimeUnit.MINUTES.toMillis(5));
    }
}
