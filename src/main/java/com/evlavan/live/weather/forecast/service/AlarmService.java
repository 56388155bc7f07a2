/*
 * Posts a once-a-day weather notification for the user's place when an alarm intent arrives in the
 * first minutes of a configured hour. onHandleIntent checks the HOUR_OF_DAY extra against the
 * clock and a stored day-and-hour flag. fetchWeather then picks the current-location address or
 * the first saved address, and posts any cached weather for it through showNotification. When the
 * cache is 15 minutes old or more and a network is available, a request goes through the
 * main-thread handler, and onWeatherResult reposts the notification and writes the fresh data back
 * to the cache. The fields weather, address and formattedAddress carry state between these steps.
 */
package com.evlavan.live.weather.forecast.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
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

public class AlarmService extends IntentService implements Response.ErrorListener, GeocodeCallback {
    /**
     * Channel used on Android O and later; DailyNotificationService uses the same literal, so both
     * services post into one channel.
     */
    private static String notificationChannelId = "weather_daily_notification";
    private static int notificationImportance = NotificationManager.IMPORTANCE_HIGH;


    /**
     * Weather currently shown; fetchWeather loads it from the cache, onWeatherResult replaces it
     * with the parsed response, and showNotification reads it.
     */
    private WeatherEntity weather;
    /**
     * Place being notified for; fetchWeather resets it to null before choosing, and
     * onWeatherResult saves only while it is non-null.
     */
    private Address address = new Address();
    private String formattedAddress;
    private String dailyFlag;
    /**
     * The service object is created on the main thread, so this handler runs posted work there
     * rather than on the worker thread that runs onHandleIntent.
     */
    private Handler handler = new Handler();


    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ConfigChangeHandler.wrapContext(newBase));
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing intent, missing extras or a missing HOUR_OF_DAY key end the run without
        // writing the daily flag.
        if (null == intent) return;
        if (null == intent.getExtras()) return;
        if (!intent.getExtras().containsKey("HOUR_OF_DAY")) return;
        int hour = intent.getExtras().getInt("HOUR_OF_DAY");
        // HH is the 24-hour clock, so "07" parses to 7 and "19" to 19, which is then compared
        // directly with the HOUR_OF_DAY extra.
        int currentHour = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "HH"));
        int currentMinute = Integer.parseInt(UtilsLib.getDateTime(System.currentTimeMillis(), "mm"));

        DebugLog.loge("hour: " + hour);
        DebugLog.loge("currentHour: " + currentHour);
        DebugLog.loge("currentMinutes: " + currentMinute);
        // The flag joins today's date with the configured hour, so for hour 7 it ends in " 7" and
        // that slot can pass the check once per calendar day.
        dailyFlag = UtilsLib.getDateTime(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;
        // Notify only once per day, within the first minutes of the configured hour
        if (hour == currentHour
                && currentMinute <= 5
                && !SharedPreference.getString(AlarmService.this, "com.evlavan.live.weather.forecast.DAILY_NOTIFICATION_FLAG", "").equals(dailyFlag)) {
            // The flag is written before any fetch, so a second alarm at 7:04 on the same day for
            // hour 7 stops at the check, whatever the fetch below does.
            SharedPreference.setString(AlarmService.this, "com.evlavan.live.weather.forecast.DAILY_NOTIFICATION_FLAG", dailyFlag);
        } else {
            // Alarms outside minutes 0 to 5 of the configured hour, or already flagged repeats,
            // end here; at 7:06 for hour 7 nothing is posted.
            return;
        }
        fetchWeather();
    }


    /**
     * Builds and posts notification 1100 from the weather field, with the place as title and the
     * temperature in the unit from settings; when weather is null nothing is posted and any
     * earlier notification is left as it was.
     */
    private void showNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (weather != null) {
            Currently currently = weather.getCurrently();
            // The stored temperature is treated as Fahrenheit and converted for the Celsius text;
            // Math.round turns 71.6 into 72 in the Fahrenheit text.
            String tempC = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            String tempF = Math.round(currently.getTemperature()) + "°F (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
            // parseBoolean gives true only for the text "true" in any letter case, so an unset or
            // other value keeps Celsius.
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
            // Channels exist only from Android O; the channel is created on every post, and
            // reusing the same id does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel =
                        new NotificationChannel(notificationChannelId,
                                getString(R.string.txt_notification),
                                notificationImportance);
                notificationBuilder.setChannelId(notificationChannelId);
                notificationManager.createNotificationChannel(channel);
            }
            Notification notification = notificationBuilder.build();
            // Auto-cancel removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationManager.notify(1100, notification);
        }


    }

    /**
     * Chooses the place, posts cached weather for it at once, and asks for fresh data only when
     * the cache is stale and a network is reachable. With no place the old notification is
     * cancelled; a place without geometry or location changes nothing.
     */
    private void fetchWeather() {
        boolean is_current_location = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Runtime type Gson needs to read the stored Address object back.
        Type addressType = new TypeToken<Address>() { }.getType();
        this.address = null;
        if (is_current_location) {
            this.address = (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", addressType, this);
        } else if (null != Preference.getAddressList(this) && Preference.getAddressList(this).size() != 0) {
            // Outside current-location mode, the first saved place is the one notified for.
            this.address = Preference.getAddressList(this).get(0);
        }
        if (null == this.address) {
            // With no place chosen, the last daily notification is removed instead of staying up
            // with old weather.
            NotificationManagerCompat.from(this).cancel(1100);
        }
        if (null != this.address && null != this.address.getGeometry() && null != this.address.getGeometry().getLocation()) {
            formattedAddress = this.address.getFormatted_address();
            final double latitude = this.address.getGeometry().getLocation().getLat();
            final double longitude = this.address.getGeometry().getLocation().getLng();

            // Cache lookup keyed by the address id; onWeatherResult saves under the same id, so a
            // refreshed entry replaces this one.
            weather = ApplicationModules.getInstants().getWeatherData(this, ApplicationModules.getAddressId(this.address));
            showNotification();
            // Cached data younger than 15 minutes is used as is
            if (null != weather && System.currentTimeMillis() - weather.getUpdatedTime() < (15 * 60 * 1000)) {
                // For example, data saved ten minutes earlier is 600000 ms old, under the 900000
                // ms limit, so no request is sent.
                DebugLog.loge("\n" + "Use data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            } else if (WeatherUtils.hasNetworkConnection(this)) {
                // The request starts from the main thread. Its result arrives through
                // onWeatherResult.
                handler.post(() -> {
                    requestWeather(latitude, longitude);
                });
            }
        }
    }

    private void requestWeather(double latitude, double longitude) {
        WeatherLoader weatherLoader = new WeatherLoader(AddressRequestType.NOTIFI_WEATHER, this);
        weatherLoader.loadWeather(latitude, longitude, 0);
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    /**
     * Handles only NOTIFI_WEATHER responses: the parsed result is posted, then cached with a new
     * timestamp under the chosen place.
     */
    @Override
    public void onWeatherResult(AddressRequestType weatherRequestType, String response, String latlng) {
        switch (weatherRequestType) {
            case NOTIFI_WEATHER:
                // A response that does not parse leaves weather null, so showNotification posts
                // nothing and nothing is saved.
                weather = WeatherUtils.parseWeatherEntity(response);
                showNotification();
                if (null != weather) {
                    // Stamping the time here lets a later run within 15 minutes reuse this entry
                    // instead of requesting again.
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
}
