package com.evlavan.live.weather.forecast.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.google.gson.Gson;
import com.utility.SharedPreference;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Places, cached forecasts, notifications and looper idling for the services' tests. */
public final class ServicesTestSupport {

    private ServicesTestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Address savePlace(String name, double lat, double lng) {
        Address address = new Address();
        address.setFormatted_address(name);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        Preference.saveAddress(app(), address);
        return address;
    }

    /** Caches a Dark Sky shaped forecast for the place, as the app stores it, made that many minutes ago. */
    public static void saveWeather(Address address, double tempF, String summary, String icon, long minutesOld) {
        long now = System.currentTimeMillis();
        String json = String.format(Locale.US, "{\"timezone\":\"UTC\",\"offset\":\"0\",\"currently\":{\"time\":%d,"
                + "\"summary\":\"%s\",\"icon\":\"%s\",\"temperature\":%.1f},\"daily\":{\"data\":[{\"time\":%d,"
                + "\"summary\":\"%s\",\"icon\":\"%s\",\"temperatureMax\":%.1f,\"temperatureMin\":%.1f}]}}",
                now / 1000, summary, icon, tempF, now / 1000, summary, icon, tempF + 5, tempF - 5);
        WeatherEntity weather = new Gson().fromJson(json, WeatherEntity.class);
        String id = ApplicationModules.getAddressId(address);
        ApplicationModules.getInstants().saveWeatherData(app(), id, weather);
        // The cache stamps the time it saves; the stamp is moved back in the stored JSON.
        try {
            String key = "com.evlavan.live.weather.forecastWEATHER_DATA";
            JSONObject all = new JSONObject(SharedPreference.getString(app(), key, "{}"));
            JSONObject saved = new JSONObject(all.getString(id));
            saved.put("updatedTime", now - minutesOld * 60000);
            all.put(id, saved.toString());
            SharedPreference.setString(app(), key, all.toString());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    public static Notification notification(int id) {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** The custom layout of a notification, inflated. */
    public static View contentView(Notification notification) {
        return notification.contentView.apply(app(), new FrameLayout(app()));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The JobIntentService work queued on the platform job scheduler under that job id. */
    public static boolean workQueued(int jobId, Class<?> service) {
        JobInfo job = ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        return job != null && job.getService().getClassName().equals(service.getName());
    }

    /**
     * JobIntentService keeps, per service class, the job scheduler of the first application that
     * queued work; each test has a new application, so that cache is emptied before a test.
     */
    public static void resetWorkQueues() {
        try {
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void clearQueuedWork() {
        ((JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /** Runs the main looper (Volley answers, posted work) until the condition holds, at most 15 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Runs work meant for a worker thread, idling the main looper it waits on; false if it did not end. */
    public static boolean runOnWorker(Runnable work) {
        Thread thread = new Thread(work);
        thread.start();
        boolean ended = idleUntil(() -> !thread.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        return ended;
    }
}
