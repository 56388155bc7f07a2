/*
 * Provides the four-row, 5-wide detailed date-variant widget, which adds list adapters and an
 * update record after the detail fields are set.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;

public class WidgetTransparentProvider_5x4 extends DetailedDateTransparentWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x4.class;
  }

  @Override
  public int getLayoutId(Context context) {
    // The first passing check wins in this order; if no check passes, the plain layout is used.
    return isMaxHeightMet(context) ? R.layout.view_widget_transparent_5x4_note8
        : isMinHeightMet(context) ? R.layout.view_widget_transparent_5x4_s8
            : isTallEnoughForRows(context) ? R.layout.view_widget_transparent_5x4_hl
                : R.layout.view_widget_transparent_5x4;
  }

  @Override
  public void updateWidget(Context context, AppWidgetManager appWidgetManager,
      int appWidgetId) {
    // Runs the base and detail updates, each of which has already pushed the views once.
    super.updateWidget(context, appWidgetManager, appWidgetId);

    if (views != null) {
      // Adapters are bound to the same views, so the final push carries them together with the
      // fields.
      bindListAdapters(context, views, appWidgetId);
      // The update record is written only when views exist, after the adapters are bound.
      WeatherUtils.recordWidgetUpdate(context, appWidgetId);
      // Third push of the same views, now with the adapters added.
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
  }

  @Override
  public int getRowCount() {
    // Fixed at four rows for this size.
    return 4;
  }
}
