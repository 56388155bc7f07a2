/*
 * Provides the two-row, 5-wide detailed transparent widget on the date-variant base, choosing
 * among four layouts by height.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.content.Context;

import com.evlavan.live.weather.forecast.R;

public class WidgetTransparentProvider_5x2 extends DetailedDateTransparentWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_5x2.class;
  }

  @Override
  public int getLayoutId(Context context) {
    // The first passing check wins in this order, so a height that meets both of the first two
    // checks gets the first layout; if no check passes, the plain layout is used.
    return isMaxHeightMet(context) ? R.layout.view_widget_transparent_5x2_note8
        : isMinHeightMet(context) ? R.layout.view_widget_transparent_5x2_s8
            : isTallEnoughForRows(context) ? R.layout.view_widget_transparent_5x2_hl
                : R.layout.view_widget_transparent_5x2;
  }

  @Override
  public int getRowCount() {
    // Fixed at two rows for this size.
    return 2;
  }
}
