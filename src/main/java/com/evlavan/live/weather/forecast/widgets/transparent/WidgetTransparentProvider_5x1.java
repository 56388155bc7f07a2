/*
 * Provides the one-row, 5-wide transparent widget on the date-variant base, whose date line
 * follows the weather's timezone, choosing among four layouts by height.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.content.Context;

import com.evlavan.live.weather.forecast.R;

public class WidgetTransparentProvider_5x1 extends BaseDateTransparentWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x1.class;
  }

  @Override
  public int getLayoutId(Context context) {
    // The first passing check wins in this order, so a height that meets both of the first two
    // checks gets the first layout; if no check passes, the plain layout is used.
    return isMaxHeightMet(context) ? R.layout.view_widget_transparent_5x1_note8
        : isMinHeightMet(context) ? R.layout.view_widget_transparent_5x1_s8
            : isTallEnoughForRows(context) ? R.layout.view_widget_transparent_5x1_hl
                : R.layout.view_widget_transparent_5x1;
  }

  @Override
  public int getRowCount() {
    // Fixed at one row for this size.
    return 1;
  }
}
