/*
 * Fills a transparent weather widget's RemoteViews for one widget id and pushes the result through
 * AppWidgetManager. updateWidget selects the address for the widget's stored position, builds
 * views from the subclass layout and writes a device-timezone date line first. It then either
 * swaps in empty views when no address exists, or fills the name, summary, icon, temperatures and
 * clock. With weather, the clock follows the location offset while the date stays on the device
 * timezone; without weather, the fields show "--" and a refresh may be requested. The views,
 * address and weather fields stay set so that subclasses can add fields and push again.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.DateFormatter;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.weather.WeatherEntity;
import com.evlavan.live.weather.forecast.widgets.WidgetHelper;
import com.evlavan.live.weather.forecast.widgets.WidgetNavigator;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.evlavan.live.weather.forecast.widgets.base.BaseWidgetProvider;
import com.utility.UtilsLib;

import java.util.TimeZone;

/**
 * Abstract: concrete providers supply getLayoutId and getRowCount, and the detailed ones extend
 * updateWidget.
 */
public abstract class BaseTransparentWidget extends BaseWidgetProvider {

  /**
   * Built afresh on every update and kept for subclasses that set more views after
   * super.updateWidget returns.
   */
  protected RemoteViews views;
  /**
   * Selected address for this update, or null when the navigator finds none.
   */
  protected Address address;
  /**
   * Assigned only on updates that find an address; with no address, it keeps the value from the
   * previous call.
   */
  protected WeatherEntity weather;

  @Override
  public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
    // Created lazily on the first update and reused by later updates on this instance.
    if (widgetNavigator == null) {
      widgetNavigator = new WidgetNavigator();
    }

    // The stored position for this widget id decides which address the navigator returns.
    int widgetAddressPosition = WidgetHelper.getWidgetAddressPosition(context, appWidgetId);
    address = widgetNavigator.selectAddress(context, widgetAddressPosition, appWidgetId);
    views = new RemoteViews(context.getPackageName(), getLayoutId(context));
    // The date is set before anything else, from the device timezone; both weather branches below
    // set it the same way again.
    views.setTextViewText(R.id.tv_widget_date,
        formatDateLine(context, TimeZone.getDefault().getID()));

    // Opacity comes from the shared transparent setting and is applied before the address check.
    applyBackgroundAlpha(context, views, appWidgetId,
        WidgetSettings.getTransparentOpacity(context));

    if (address == null) {
      // No address: the whole views object is replaced, so the date and alpha set above are not
      // pushed.
      views = createTransparentEmptyViews(context, appWidgetId);
    } else {
      // The id keys the refresh-due check, which is only used when weather is missing.
      String addressId = ApplicationModules.getAddressId(address);
      weather = widgetNavigator.getWeather(context, address);

      // A current-location address shows a generic label unless the setting asks for the real
      // place name.
      if (address.isCurrentAddress && !WidgetSettings.isShowCurrentLocationName(context)) {
        views.setTextViewText(R.id.tv_address_name,
            context.getString(R.string.txt_current_location));
      } else {
        views.setTextViewText(R.id.tv_address_name, address.getFormatted_address());
      }

      boolean refreshing = false;
      if (weather != null) {
        // Only the clock uses this location offset; the date below stays on the device timezone.
        int timezoneOffset = getTimezoneOffset(address, weather);
        views.setTextViewText(R.id.tv_widget_date,
            formatDateLine(context, TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.tv_summary,
            WeatherUtils.translateSummary(weather.getCurrently().getSummary(), context));
        views.setImageViewResource(R.id.iv_summary,
            getIconResource(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
        // Celsius values are converted first and rounded once; e.g. 32.6 becomes 0. Daily index 0
        // must exist or get throws.
        if (temperatureUnit.equals("C")) {
          views.setTextViewText(R.id.tv_temp, String.valueOf(
              Math.round(WeatherUtils.fahrenheitToCelsius(weather.getCurrently().getTemperature()))));
          views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math
              .round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMax()))));
          views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math
              .round(WeatherUtils.fahrenheitToCelsius(weather.getDaily().getData().get(0).getTemperatureMin()))));
        } else {
          // Fahrenheit values are shown as stored and rounded half up, e.g. 71.5 gives 72 and -0.5
          // gives 0.
          views.setTextViewText(R.id.tv_temp,
              String.valueOf(Math.round(weather.getCurrently().getTemperature())));
          views.setTextViewText(R.id.tv_temp_max,
              String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMax())));
          views.setTextViewText(R.id.tv_temp_min,
              String.valueOf(Math.round(weather.getDaily().getData().get(0).getTemperatureMin())));
        }

        // timeFormat must be non-null because equals is called on it. "12h" splits the clock and
        // its AM/PM marker across two views; any other value gives 24-hour text and an empty
        // marker view.
        if (timeFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_widget_hour,
              DateFormatter.formatNowAtOffset(timezoneOffset, "hh:mm"));
          views.setTextViewText(R.id.tv_time_type,
              DateFormatter.formatNowAtOffset(timezoneOffset, "a"));
        } else {
          views.setTextViewText(R.id.tv_widget_hour,
              DateFormatter.formatNowAtOffset(timezoneOffset, "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }

        // With weather shown, the staleness check gets the same address and entity that filled the
        // views.
        refreshIfStale(context, address, weather);
      } else {
        // A refresh is requested only when weather is missing, the address is due and a network is
        // connected. The same flag later shows the refresh animation.
        refreshing = WidgetHelper.isRefreshDue(addressId) && UtilsLib.isNetworkConnect(context);
        if (refreshing) {
          requestWidgetRefresh(context, address);
        }

        views.setTextViewText(R.id.tv_widget_date,
            formatDateLine(context, TimeZone.getDefault().getID()));
        views.setTextViewText(R.id.tv_summary, "--");
        views.setTextViewText(R.id.tv_temp, "--");
        views.setTextViewText(R.id.tv_temp_max, "--");
        views.setTextViewText(R.id.tv_temp_min, "--");
        // Placeholder icon used while no weather exists.
        views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
        // Same 12h/24h split as above, but from device time, because no location offset exists
        // without weather.
        if (timeFormat.equals("12h")) {
          views.setTextViewText(R.id.tv_widget_hour,
              UtilsLib.getDateTime(System.currentTimeMillis(), "hh:mm"));
          views.setTextViewText(R.id.tv_time_type,
              UtilsLib.getDateTime(System.currentTimeMillis(), "a"));
        } else {
          views.setTextViewText(R.id.tv_widget_hour,
              UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm"));
          views.setTextViewText(R.id.tv_time_type, "");
        }
      }

      updateRefreshVisibility(context, appWidgetId);
      // Swap the refresh button for its animation while a refresh is pending; the full push
      // carries the state either way
      if (refreshing || WidgetHelper.hasWidgetAddress(appWidgetId)) {
        views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
      } else {
        views.setViewVisibility(R.id.iv_refresh_widget, View.VISIBLE);
        views.setViewVisibility(R.id.iv_refresh_widget_animation, View.GONE);
      }

      // Click targets need the selected address, so they are bound only on the branch where one
      // exists.
      bindClickIntents(context, views, appWidgetId, address);
    }

    // One push for both branches; subclasses that add fields must push again afterwards.
    appWidgetManager.updateAppWidget(appWidgetId, views);
  }
}
