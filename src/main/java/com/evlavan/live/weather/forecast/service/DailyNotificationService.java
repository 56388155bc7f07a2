/*
 * Posts the once-a-day weather notification from a JobIntentService queue, following the same path
 * as the alarm-driven service. startWork enqueues the intent, and onHandleWork checks the
 * configured hour against the clock and a stored day-and-hour flag. fetchWeather picks a place and
 * posts cached weather at once. Stale data triggers a main-thread request whose result arrives in
 * onWeatherResult, which reposts and caches it. Clock values come from a Joda formatter, and the
 * weather, address and formattedAddress fields carry state from fetchWeather into showNotification
 * and the network callback.
 */
package com.evlavan.live.weather.forecast.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.GeocodeCallback;
import com.evlavan.live.weather.forecast.network.WeatherLoader;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DailyNotificationService extends JobIntentService implements Response.ErrorListener, GeocodeCallback {
    /**
     * Weather being shown; filled from the cache in fetchWeather, replaced in onWeatherResult,
     * read by showNotification.
     */
    private WeatherEntity weather;
    /**
     * Place being notified for; fetchWeather sets it to null before choosing, and onWeatherResult
     * caches only while it is set.
     */
    private Address address = new Address();
    private String formattedAddress;
    private String dailyFlag;

    /**
     * Built while the service is constructed on the main thread, so posted work runs there and not
     * on the thread running onHandleWork.
     */
    private Handler handler = new Handler();

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void startWork(Context context, Intent intent) {
        // JobIntentService expects the same job id for every enqueue of one service class, here
        // 131.
        enqueueWork(context, DailyNotificationService.class, 131, intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigChangeHandler.wrapContext(newBase));
    }

    @Override
    protected void onHandleWork(Intent intent) {
        DebugLog.loge("");
        // Missing extras or a missing HOUR_OF_DAY key end the job with no flag written.
        if (null == intent.getExtras()) return;
        if (!intent.getExtras().containsKey("HOUR_OF_DAY")) return;
        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // formatDate prints in the device's default time zone, so HH is the local 24-hour hour,
        // for example "08" read as 8.
        int currentHour = Integer.parseInt(formatDate(System.currentTimeMillis(), "HH"));
        int currentMinute = Integer.parseInt(formatDate(System.currentTimeMillis(), "mm"));
        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinute);
        // Date plus configured hour, so for hour 8 the flag ends in " 8" and that hour slot can
        // fire once per day.
        dailyFlag = formatDate(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        // Notify only once per day, within the first minutes of the configured hour
        if (hour == currentHour
                && currentMinute <= 5
                && !SharedPreference.getString(DailyNotificationService.this, "com.evlavan.live.weather.forecast.DAILY_NOTIFICATION_FLAG", "").equals(dailyFlag)) {
            // Writing the flag first means a second job at 8:03 for hour 8 on the same day fails
            // the check above.
            SharedPreference.setString(DailyNotificationService.this, "com.evlavan.live.weather.forecast.DAILY_NOTIFICATION_FLAG", dailyFlag);
            // Only the first match inside minutes 0 to 5 reaches the fetch; a job at 8:06 ends
            // with nothing posted.
            fetchWeather();
        }
    }

    /**
     * Formats a millisecond timestamp with a Joda pattern; the patterns passed here (HH, mm and
     * dd/MM/yyyy) yield only digits and slashes.
     */
    private String formatDate(long timestamp, String format) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(format);
        fmt.withLocale(Locale.ENGLISH);
        return fmt.print(timestamp);
    }

    /**
     * Posts notification 1100 from the weather field, titled with the place and showing the
     * temperature in the unit chosen in settings; with weather null it posts nothing and leaves
     * any earlier notification.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // The stored temperature is Fahrenheit and is converted for the Celsius text;
            // Math.round makes 71.6 into 72 for the Fahrenheit text.
            String tempC = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            String tempF = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // Only the text "true", in any case, selects Fahrenheit; an unset or other value keeps
            // Celsius.
            boolean isTempFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", this));
            String temperatureText = tempC;
            if (isTempFahrenheit) {
                temperatureText = tempF;
            }
            int iconResource = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
            // MainActivity. The cached post and the fresh repost share id 1100; only the first
            // alerts.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setContentTitle(formattedAddress)
                    .setContentText(temperatureText)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setOnlyAlertOnce(true)
                    .setSmallIcon(iconResource);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Same channel id as AlarmService, so both services share one channel.
                String notificationChannelId = "weather_daily_notification";
                int notificationImportance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel =
                        new NotificationChannel(notificationChannelId,
                                getString(R.string.txt_notification),
                                notificationImportance);
                notificationBuilder.setChannelId(notificationChannelId);
                assert notificationManager != null;
                notificationManager.createNotificationChannel(channel);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Group key for daily notifications, set only from Lollipop on.
                notificationBuilder.setGroup("com.evlavan.live.weather.forecast.DailyNotification");
            }
            Notification notification = notificationBuilder.build();
            // Tapping the notification dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            assert notificationManager != null;
            notificationManager.notify(1100, notification);
        }


    }

    /**
     * Picks the place, shows cached weather for it at once, and requests new data only when the
     * cache is 15 minutes old or more and a network is reachable; with no place the old
     * notification is cancelled.
     */
    private void fetchWeather() {
        boolean is_current_location = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        Type addressType = new TypeToken<Address>() {
        }.getType();
        // Cleared so a place chosen in an earlier job is not reused when neither source yields one
        // now.
        this.address = null;
        if (is_current_location) {
            this.address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else if (null != Preference.getAddressList(this) && Preference.getAddressList(this).size() != 0) {
            // Outside current-location mode, the first saved place is used.
            this.address = Preference.getAddressList(this).get(0);
        }
        if (null == this.address) {
            // No place to show, so the previous daily notification is removed.
            NotificationManagerCompat.from(this).cancel(1100);
        }
        if (null != this.address && null != this.address.getGeometry() && null != this.address.getGeometry().getLocation()) {
            formattedAddress = this.address.getFormatted_address();
            final double latitude = this.address.getGeometry().getLocation().getLat();
            final double longitude = this.address.getGeometry().getLocation().getLng();
            // Read under the address id that onWeatherResult later saves to, so a fresh response
            // overwrites this cache entry.
            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(this.address));
            // Cached data is posted before any network work, so something shows even if the
            // request never returns.
            showNotification();
            // Cached data younger than 15 minutes is used as is
            if (null != weather && System.currentTimeMillis() - weather.getUpdatedTime() < (15 * 60 * 1000)) {
                // For example, data saved ten minutes earlier is 600000 ms old, below the 900000
                // ms limit, so no request is made.
                DebugLog.loge("\n" + "Use data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else if (WeatherUtils.hasNetworkConnection(this)) {
                // The request starts on the main thread. The result comes back through
                // onWeatherResult.
                handler.post(() -> {
                    requestWeather(latitude, longitude);
                });
            }
        }
    }

    /**
     * Starts a load tagged NOTIFI_WEATHER with this service as the callback target, so its
     * response reaches the NOTIFI_WEATHER case of onWeatherResult.
     */
    private void requestWeather(double latitude, double longitude) {
        WeatherLoader weatherLoader = new WeatherLoader(AddressRequestType.NOTIFI_WEATHER, this);
        weatherLoader.loadWeather(latitude, longitude, 0);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Only NOTIFI_WEATHER is handled: the response is parsed, posted, then cached with the current
     * time under the chosen place.
     */
    @Override
    public void onWeatherResult(AddressRequestType weatherRequestType, String response, String latlng) {
        switch (weatherRequestType) {
            case NOTIFI_WEATHER:
                // An unparseable response leaves weather null, so nothing is posted or saved.
                weather = WeatherUtils.parseWeatherEntity(response);
                showNotification();
                if (null != weather) {
                    // The timestamp lets a job within the next 15 minutes reuse this entry instead
                    // of requesting again.
                    weather.setUpdatedTime(System.currentTimeMillis());
                    if (null != this.address) {
                        weather.setAddressFormatted(this.address.getFormatted_address());
                        ApplicationModules.getInstants().saveWeatherData(this, ApplicationModules.getAddressId(this.address), weather);
                    }
                }
                break;

        }
    }

    @Override
    public void onWeatherError(AddressRequestType weatherRequestType, int code, String response) {

    }

    /**
     * Only logs after the standard teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.loge("");
    }
}
