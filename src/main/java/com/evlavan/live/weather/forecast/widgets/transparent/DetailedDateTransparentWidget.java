/*
 * Extends the date-variant base update with humidity, UV level, moon-phase icon, precipitation
 * type and chance, and wind speed. It writes them onto the views that the base left in its fields,
 * then pushes the whole views again. Without weather, the four text fields show "--" and the moon
 * icon is left as the layout gives it.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;

/**
 * Abstract: concrete providers supply the layout and row count.
 */
public abstract class DetailedDateTransparentWidget extends BaseDateTransparentWidget {

  @Override
  public void updateWidget(Context context, AppWidgetManager appWidgetManager,
      int appWidgetId) {
    // Must run first, because it builds the views and sets the weather that this method reads.
    super.updateWidget(context, appWidgetManager, appWidgetId);

    if (views != null) {
      if (weather != null) {
        // The humidity fraction is scaled to a percent and rounded, e.g. 0.634 gives 63 and the
        // text "63%".
        views.setTextViewText(R.id.tv_humidity,
            String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100.0)) + "%");
        views.setTextViewText(R.id.tv_uv_index,
            WeatherUtils.getUvIndexLevel(context, weather.getCurrently().getUvIndex()));

        // The moon phase for daily index 0 is stored as text and parsed here; a non-numeric value
        // throws NumberFormatException, which nothing here catches.
        views.setImageViewResource(R.id.iv_moon_phases, WeatherUtils.getMoonPhaseIcon(
            Double.parseDouble(weather.getDaily().getData().get(0).getMoonPhase())));

        StringBuilder builder = new StringBuilder();
        // The precipitation text takes the form "(type) N%", with the type name coming from
        // WeatherUtils.
        builder.append("(")
            .append(WeatherUtils.getPrecipTypeName(context, weather.getCurrently().getPrecipType()))
            .append(")");
        try {
          // The space is appended before parsing, so a failed parse still gives "(type) 0%".
          builder.append(" ");
          // A null probability counts as "0"; the value is rounded, so "0.53" becomes 53 and the
          // text ends " 53%".
          builder.append(Math.round(Float.parseFloat(
              weather.getCurrently().getPrecipProbability() == null ? "0"
                  : weather.getCurrently().getPrecipProbability()) * 100));
        } catch (NumberFormatException e) {
          builder.append("0");
        }
        builder.append("%");

        views.setTextViewText(R.id.tv_rain_probability, builder.toString());
        // Wind text formatting, units included, is left to formatWindSpeed.
        views.setTextViewText(R.id.tv_wind,
            formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
      } else {
        // Without weather, the four detail texts show "--"; the moon icon is not touched.
        views.setTextViewText(R.id.tv_wind, "--");
        views.setTextViewText(R.id.tv_rain_probability, "--");
        views.setTextViewText(R.id.tv_humidity, "--");
        views.setTextViewText(R.id.tv_uv_index, "--");
      }

      // Second push, needed because these fields were set after the base had already pushed the
      // views.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }
}
