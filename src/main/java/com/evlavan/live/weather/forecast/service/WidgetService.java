/*
 * Refreshes the weather behind home-screen widgets for one address id, passed in the work intent's
 * extras. `refreshWidget` chooses between finishing early, resolving the current location by IP,
 * reusing weather cached within 30 minutes, or requesting new weather. Loader callbacks hand
 * response parsing and saving to an RxJava io thread and receive the outcome back on the main
 * thread. Every path ends in `finishWidgetUpdate`, which clears `refreshing`, redraws the widgets
 * and stops the service. Meanwhile the worker thread polls `refreshing` for up to two minutes.
 */
package com.evlavan.live.weather.forecast.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.CurrentLocationLoader;
import com.evlavan.live.weather.forecast.network.GeocodeCallback;
import com.evlavan.live.weather.forecast.network.WeatherLoader;
import com.evlavan.live.weather.forecast.helper.PermissionChecker;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.LocationNetwork;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.lang.reflect.Type;

public class WidgetService extends JobIntentService implements GeocodeCallback {
  /**
   * Bound to the main thread's looper because the service is constructed there, so loader requests
   * and finishing steps run on it.
   */
  private Handler handler = new Handler();
  private CurrentLocationLoader currentLocationLoader;
  private Context context;
  private WeatherLoader weatherLoader;
  private String addressId = "";
  private Address address;

  /**
   * Volatile because handler callbacks clear it while the worker's wait loop reads
   * it.
   */
  private volatile boolean refreshing = false;
  /**
   * Set at the start of each piece of work; the two-minute timeout in `onHandleWork` is measured
   * from it.
   */
  private long startTime = 0L;

  public static void start(Context context, Intent intent) {
    // JobIntentService needs a fixed job id per service class; this class uses 114.
    enqueueWork(context, WidgetService.class, 114, intent);
  }

  @Override public void onCreate() {
    super.onCreate();
    context = this;
    currentLocationLoader = new CurrentLocationLoader(this);
    weatherLoader = new WeatherLoader(this);
  }

  @Override protected void onHandleWork(Intent intent) {
    // Work without extras, or without the refresh key, never sets `refreshing`, so the loop below
    // exits at once.
    if (intent.getExtras() != null) {
      try {
        this.startTime = System.currentTimeMillis();
        Bundle bundle = intent.getExtras();
        if (bundle.containsKey("com.evlavan.live.weather.forecast.WIDGET_REFRESH")) {
          this.addressId = bundle.getString("ADDRESS_ID");
          this.address = ApplicationModules.getAddressByName(context, addressId);
          if (addressId != null) {
            this.refreshWidget(this.address);
          }
        }
      } catch (Exception e) {
        DebugLog.loge(e);
      }

      // Polls every 50 ms. After 120000 ms (two minutes) `finishWidgetUpdate` is forced, which
      // clears `refreshing` and ends the loop.
      while (refreshing) {
        SystemClock.sleep(50);
        if (System.currentTimeMillis() - startTime >= 120000L) {
          DebugLog.loge("TIME_OUT");
          this.finishWidgetUpdate();
        }
      }
    }
  }

  private void finishWidgetUpdate() {
    try {
      DebugLog.loge("Address: " + ApplicationModules.getAddressId(address));
      this.refreshing = false;
      // Uses the field `address`, which was loaded from `addressId`, even when a resolved
      // current-location address was refreshed.
      WidgetHelper.removeWidgetAddress(ApplicationModules.getAddressId(address));
      WeatherUtils.updateWidgets(context);
      stopSelf();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void refreshWidget(Address address) {
    // Raised first so the worker's loop waits for whatever asynchronous path is chosen below.
    this.refreshing = true;
    if (UtilsLib.isNetworkConnect(context) && address != null) {
      DebugLog.loge("WIDGET_REFRESH MANUAL: " + address.getFormatted_address());
      if (!WeatherUtils.canUpdateWidgets(context)) {
        // When widget updates are not allowed, it finishes immediately without any delay.
        finishWidgetUpdate();
        return;
      }

      boolean isGranted = PermissionChecker.getInstance().hasLocationPermission(context);
      boolean isEnable = WeatherUtils.isLocationEnabled(context);
      if (isGranted && isEnable) {
        try {
          // Only started when permission is granted and location is enabled. A failure to start is
          // logged and the refresh continues.
          context.startService(new Intent(context, LocationService.class));
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      // A current-location entry without coordinates is resolved by IP first. The result comes
      // back through `onWeatherResult` with the CURRENT_LOCATION_IP tag.
      if (address.isCurrentAddress && address.getGeometry() == null) {
        handler.post(this::refreshCurrentLocation);
      } else {
        double latitude = address.getGeometry().getLocation().getLat();
        double longitude = address.getGeometry().getLocation().getLng();
        WeatherEntity weather = ApplicationModules.getInstants().getWeatherData(context, ApplicationModules.getAddressId(address));
        // If either coordinate is exactly 0.0 nothing is posted, so only the two-minute timeout in
        // `onHandleWork` ends the wait.
        if (latitude != 0.0 && longitude != 0.0) {
          // Weather saved less than 1800000 ms (30 minutes) ago is reused. The widgets are redrawn
          // after 3 s without a request.
          if (weather != null && System.currentTimeMillis() - weather.getUpdatedTime() < 1800000L) {
            handler.postDelayed(this::finishWidgetUpdate, 3000);
          } else {
            weatherLoader.setAddressName(address.getFormatted_address());
            handler.post(() -> requestWeather(latitude, longitude));
          }
        }
      }
    } else {
      // With no network or no address, the widgets are still redrawn after 1.5 s so any refresh
      // state is cleared.
      handler.postDelayed(this::finishWidgetUpdate, 1500);
    }
  }

  private void refreshCurrentLocation() {
    currentLocationLoader.loadLocation(context);
  }

  private void requestWeather(double latitude, double longitude) {
    weatherLoader.loadWeather(latitude, longitude, 0);
  }

  @SuppressLint("CheckResult") private void fetchWeather(final String responseBody) {
    // Parsing and database writes run on the io scheduler. The true/false outcome is delivered on
    // the main thread.
    Observable.create(emitter -> fetchAndSaveWeather(responseBody, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(result -> onWeatherSaved(result), throwable -> onWeatherFailed(throwable));
  }

  private void fetchAndSaveWeather(String responseBody, ObservableEmitter<Object> subscriber) throws Exception {
    try {
      WeatherEntity weather = WeatherUtils.parseWeatherEntity(responseBody);
      if (weather != null) {
        weather.setUpdatedTime(System.currentTimeMillis());
        // Saved under the id of the field `address`, not of an address passed to `refreshWidget`.
        ApplicationModules.getInstants().saveWeatherData(context, ApplicationModules.getAddressId(address), weather);
        subscriber.onNext(true);
      } else {
        subscriber.onNext(false);
      }
    } catch (Exception e) {
      DebugLog.loge(e);
      subscriber.onError(e);
    }
    // Also reached after `onError`, where RxJava ignores it because the stream has already
    // terminated.
    subscriber.onComplete();
  }

  private void onWeatherSaved(Object o) throws Exception {
    // `true` means a parsed entity was saved and clears the widget's refresh time. `false` means
    // the response did not parse and only marks it refreshed.
    if ((boolean) o) {
      WidgetHelper.clearRefreshTime(addressId);
    } else {
      WidgetHelper.markRefreshed(addressId);
    }
    this.handler.postDelayed(this::finishWidgetUpdate, 1000);
  }

  private void onWeatherFailed(Throwable throwable) throws Exception {
    WidgetHelper.markRefreshed(addressId);
    this.handler.postDelayed(this::finishWidgetUpdate, 1000);
  }

  @SuppressLint("CheckResult") private void fetchCurrentLocation(final String responseBody) {
    Observable.create(emitter -> resolveLocation(responseBody, emitter))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(o -> onLocationResolved(o), throwable -> onLocationFailed(throwable));
  }

  private void resolveLocation(String responseBody, ObservableEmitter<Object> subscriber) throws Exception {
    try {
      LocationNetwork network = this.parseLocation(responseBody);
      Address address = new Address();
      address.isCurrentAddress = true;

      try {
        // If `parseLocation` returned null, `network.getCity()` throws. The catch then leaves the
        // address with only the localized current-location label and no geometry. A null city
        // yields a text like ",Country".
        address.setFormatted_address(String.format("%s,%s", network.getCity() == null ? "" : network.getCity(), network.getCountry()));
        address.setGeometry(new Geometry(new Location(network.getLatitude(), network.getLongitude())));
        // Only an address with coordinates reaches this save, since any earlier failure jumps to
        // the catch.
        PreferenceHelper.saveObjectSPR(address, "KEY_OBJECT_ADDRESS", context);
      } catch (Exception ex) {
        address.setFormatted_address(context.getString(R.string.txt_current_location));
      }

      subscriber.onNext(address);
    } catch (Exception e) {
      DebugLog.loge(e);
      subscriber.onError(e);
    }

    subscriber.onComplete();
  }

  private void onLocationResolved(Object o) throws Exception {
    Address address = (Address) o;
    // A missing geometry is the failed-parse case from `resolveLocation`. Otherwise the refresh
    // restarts with coordinates, which takes the weather branch of `refreshWidget`.
    if (address.getGeometry() == null) {
      showFailedState();
      return;
    }
    this.refreshWidget(address);
  }

  private void onLocationFailed(Throwable throwable) throws Exception {
    showFailedState();
  }

  private void showFailedState() {
    WidgetHelper.markRefreshed(addressId);
    handler.postDelayed(this::finishWidgetUpdate, 1000);
  }

  @SuppressLint("CheckResult") @Override public void onWeatherResult(AddressRequestType tag, String responseBody, String message) {
    DebugLog.loge("\n" + tag + "\n" + message);
    // Results arriving after `refreshing` was cleared, for example after the timeout, are ignored.
    if (!refreshing) {
      return;
    }

    if (tag.equals(AddressRequestType.WEATHER_REQUEST)) {
      fetchWeather(responseBody);
    } else if (tag.equals(AddressRequestType.CURRENT_LOCATION_IP)) {
      fetchCurrentLocation(responseBody);
    }
  }

  /**
   * Parses the body into a `JsonObject` first, then maps it to `LocationNetwork`. Any parse
   * failure returns null.
   */
  private LocationNetwork parseLocation(String responseBody) {
    try {
      Gson gson = new Gson();
      JsonObject jsonObject = gson.fromJson(responseBody, JsonObject.class);
      Type type = new TypeToken<LocationNetwork>() {
      }.getType();
      return gson.fromJson(jsonObject, type);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override public void onWeatherError(AddressRequestType tag, int errorType, String errorMessage) {
    DebugLog.loge("\nTAG: " + tag + "\naddress_id: " + addressId);

    // Marks the widget refreshed and finishes after 1 s, the same path used for location failures.
    this.showFailedState();
  }

  @Override public void onDestroy() {
    DebugLog.loge("");
    super.onDestroy();
  }
}
