/*
 * Keeps an ongoing status-bar notification showing the first saved address's time, temperature and
 * weather icon, refreshed from cached data or the network. `onHandleWork` runs `loadWeather`,
 * which reads the cached weather, draws the notification, and posts a network request to the
 * main-thread handler when the cache is missing or older than 15 minutes. The shared `refreshing`
 * flag drives the spinner in the notification and keeps the worker thread polling until a result
 * or error callback clears it. `updateNotification` rebuilds the whole notification from the
 * current `addressText`, `weather` and `refreshing` fields each time it is called.
 */
package com.evlavan.live.weather.forecast.service;

import android.annotation.TargetApi;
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
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.SettingActivity;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.GeocodeCallback;
import com.evlavan.live.weather.forecast.network.WeatherLoader;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.Currently;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.receiver.ClockReceiver;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.List;

public class OngoingNotificationService extends JobIntentService implements Response.ErrorListener, GeocodeCallback {
  /**
   * Replaced on each `loadWeather` run by the first saved address. Also used as the storage key
   * when a fresh result is saved.
   */
  private Address address = new Address();
  private String addressText;
  /**
   * Cached or freshly parsed weather. When null, the notification shows the "--" placeholder.
   */
  private WeatherEntity weather;
  /**
   * Created while the service is constructed on the main thread, so posted requests and callbacks
   * run there rather than on the worker.
   */
  private Handler handler = new Handler();
  private volatile boolean refreshing = false;

  public static void start(Context context, Intent intent) {
    // JobIntentService requires the same job id on every enqueue for a given service class.
    enqueueWork(context, OngoingNotificationService.class, 121, intent);
  }

  @Override public void onCreate() {
    super.onCreate();
    DebugLog.loge("");
  }

  /**
   * The intent's contents are ignored; each piece of work reloads everything.
   */
  @Override protected void onHandleWork(Intent intent) {
    loadWeather();
  }

  @Override protected void attachBaseContext(Context base) {
    // Wrapping here, before any resources are read, means the notification's strings and layouts
    // come from the wrapped context.
    super.attachBaseContext(ConfigChangeHandler.wrapContext(base));
  }

  @Override public void onDestroy() {
    super.onDestroy();
    DebugLog.loge("OngoingNotificationService onDestroy");
  }

  public void loadWeather() {
    try {
      this.address = null;
      List<Address> list = ApplicationModules.getAddressList(this);
      if (list != null && !list.isEmpty()) {
        this.address = list.get(0);
      }

      // With no saved address the notification is removed, using the same id 1122 that
      // `updateNotification` posts under.
      if (address == null) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.cancel(1122);
        return;
      }

      // An address without geometry or location falls through and does nothing.
      if (address != null && address.getGeometry() != null && address.getGeometry().getLocation() != null) {
        this.addressText = address.getFormatted_address();
        final double latitude = address.getGeometry().getLocation().getLat();
        final double longitude = address.getGeometry().getLocation().getLng();
        this.weather = ApplicationModules.getInstants().getWeatherData(OngoingNotificationService.this, ApplicationModules.getAddressId(address));
        // Set before drawing so the first notification shows the refresh animation instead of the
        // button.
        this.refreshing = true;
        if (weather != null) {
          updateNotification();
          // Data younger than 900000 ms (15 minutes) is reused. The spinner is cleared after 1.5 s
          // and the worker returns without a network request.
          if (System.currentTimeMillis() - weather.getUpdatedTime() < 900000L) {
            DebugLog.loge("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weather.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));
            handler.postDelayed(this::stopRefreshing, 1500);
            return;
          }
        } else {
          updateNotification();
        }

        handler.post(() -> requestWeather(latitude, longitude));
        // Block the worker until the weather request has finished, for at most one minute
        long waitUntil = System.currentTimeMillis() + 60 * 1000;
        // Polls every 100 ms until a callback clears `refreshing` or the minute runs out. Error
        // callbacks clear it only after their own 1 s delay.
        while (refreshing && System.currentTimeMillis() < waitUntil) {
          Thread.sleep(100);
        }
        // On timeout, the spinner is still stopped on the main thread so the refresh button comes
        // back.
        if (refreshing) {
          handler.post(this::stopRefreshing);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
      this.refreshing = false;
      updateNotification();
      stopSelf();
    }
  }

  private void stopRefreshing() {
    this.refreshing = false;
    updateNotification();
  }

  private void requestWeather(double latitude, double longitude) {
    // The -1 argument differs from the 0 passed by the widget service; its meaning lives in
    // `WeatherLoader`.
    new WeatherLoader(AddressRequestType.NOTIFI_TEMP_WEATHER, this).loadWeather(latitude, longitude, -1);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public void updateNotification() {
    // Checked on every redraw, so turning the setting off removes the notification on the next
    // update.
    if (!WeatherUtils.isOngoingNotificationEnabled(OngoingNotificationService.this)) {
      NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
      notificationManager.cancel(1122);
      return;
    }

    Notification.Builder builder = new Notification.Builder(this);
    RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
    String timeSystem = UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm");
    // The 12-hour pattern adds an AM/PM marker; otherwise the 24-hour `timeSystem` string is
    // shown.
    views.setTextViewText(R.id.tv_time_system, this.is12HourFormat() ? UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm a") : timeSystem);
    views.setTextViewText(R.id.tv_address_name, addressText);
    if (weather == null) {
      views.setTextViewText(R.id.tv_temperature, "--");
      views.setImageViewResource(R.id.iv_large_weather, R.drawable.ic_cloudy_min);
      builder.setSmallIcon(R.drawable.ic_cloudy_min);
    } else {
      Currently currently = weather.getCurrently();
      String temperatureText = null;
      int tempInt = 0;
      String iconName;
      // The preference is stored as a string. `parseBoolean` treats null or anything other than
      // "true" (any case) as false, so Celsius is the default.
      boolean isFahrenheit = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", this));

      if (isFahrenheit) {
        tempInt = (int) Math.round(currently.getTemperature());
        // The text is built from the rounded value before it is remapped for the icon name, so it
        // always shows the real temperature.
        temperatureText = tempInt + "°F" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
        if (-130 <= tempInt && tempInt <= -1) {
          tempInt = 140 - tempInt;
        }
      } else {
        tempInt = (int) Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()));
        temperatureText = tempInt + "°C" + " (" + WeatherUtils.translateSummary(currently.getSummary(), this) + ")";
        if (-60 <= tempInt && tempInt <= -1) {
          tempInt = 60 - tempInt;
        }
      }

      // Builds a drawable name from the unit and the remapped temperature. For example, 72°F gives
      // "f72" and -5°F becomes 145, giving "f145". Likewise, 20°C gives "t20" and -5°C becomes 65,
      // giving "t65". Values outside the remapped ranges keep their sign until `Math.abs`, so
      // -70°C gives "t70".
      iconName = "t";
      if (isFahrenheit) {
        if (-130 <= tempInt && tempInt <= -1) {
          iconName = "ft";
        } else {
          iconName = "f";
        }
      } else if (-60 <= tempInt && tempInt <= -1) {
        iconName = "t_";
      }

      tempInt = Math.abs(tempInt);
      iconName = iconName + tempInt;
      int iconId = getResources().getIdentifier(iconName, "drawable", getPackageName());

      // If no drawable has that name, `getIdentifier` returns 0 and this redraw is dropped,
      // leaving the previous notification in place.
      if (iconId == 0) {
        return;
      }
      builder.setSmallIcon(iconId);

      int drawable = WeatherUtils.getWeatherIcon(currently.getSummary(), currently.getIcon(), false);
      views.setTextViewText(R.id.tv_temperature, temperatureText);
      views.setImageViewResource(R.id.iv_large_weather, drawable);
    }

    Intent intent = new Intent(this, SettingActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    // The activity and broadcast PendingIntents share a request code but are different kinds, so
    // they do not replace each other. FLAG_UPDATE_CURRENT refreshes their extras on each redraw.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 134217728, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);

    // Tapping the refresh icon sends this action to `ClockReceiver` rather than calling the
    // service directly.
    Intent refreshIntent = new Intent(this, ClockReceiver.class);
    refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION");
    PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(this, 134217728, refreshIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    views.setOnClickPendingIntent(R.id.iv_refresh_notification, refreshPendingIntent);

    builder.setAutoCancel(true);
    builder.setContent(views);
    builder.setOngoing(true);

    // While a refresh is running, the static button is hidden and the animated view is shown in
    // its place.
    if (refreshing) {
      views.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
      views.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
    } else {
      views.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
      views.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
    }

    NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    assert notificationManager != null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "weather_forecast_ongoing_notification";
      // Recreating an existing channel on every redraw does not override settings the user has
      // changed for it. Sound, vibration and lights are off so updates stay silent.
      NotificationChannel channel = new NotificationChannel(channelId, "Ongoing Notification", NotificationManager.IMPORTANCE_DEFAULT);
      channel.enableVibration(false);
      channel.enableLights(false);
      channel.setSound(null, null);
      builder.setChannelId(channelId);
      notificationManager.createNotificationChannel(channel);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      builder.setGroup("com.evlavan.live.weather.forecast.OngoingNotification");
    }
    Notification notification = builder.build();
    notification.flags = Notification.FLAG_NO_CLEAR;
    notificationManager.notify(1122, notification);
  }

  public boolean is12HourFormat() {
    return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", this));
  }

  @Override
  public void onWeatherResult(AddressRequestType tag, String responseBody, String message) {
    // Cleared for any tag, but only NOTIFI_TEMP_WEATHER responses update the data.
    this.refreshing = false;
    if (tag.equals(AddressRequestType.NOTIFI_TEMP_WEATHER)) {
      this.weather = WeatherUtils.parseWeatherEntity(responseBody);
      // Drawn before saving. A response that fails to parse leaves `weather` null, so the
      // notification falls back to "--".
      updateNotification();
      if (this.weather != null) {
        // The timestamp set here is what the 15-minute freshness check in `loadWeather` compares
        // against.
        weather.setUpdatedTime(System.currentTimeMillis());
        if (this.address != null) {
          weather.setAddressFormatted(address.getFormatted_address());
          ApplicationModules.getInstants().saveWeatherData(OngoingNotificationService.this, ApplicationModules.getAddressId(address), weather);
        }
      }
    }
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    // The spinner stays for one more second before the button returns. Until then the worker keeps
    // polling.
    handler.postDelayed(this::stopRefreshingAfterRequestError, 1000);
  }

  private void stopRefreshingAfterRequestError() {
    this.refreshing = false;
    updateNotification();
  }

  @Override
  public void onWeatherError(AddressRequestType tag, int errorType, String errorMessage) {
    handler.postDelayed(this::stopRefreshingAfterWeatherError, 1000);
  }

  private void stopRefreshingAfterWeatherError() {
    this.refreshing = false;
    updateNotification();
  }
}
