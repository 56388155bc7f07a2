/*
 * Provides the two-row, 4-wide transparent widget with the detail fields, choosing among four
 * layouts by height.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.content.Context;

import com.evlavan.live.weather.forecast.R;

public class WidgetTransparentProvider_4x2 extends DetailedTransparentWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_4x2.class;
  }

  @Override
  public int getLayoutId(Context context) {
    // The first passing check wins in this order, so a height that meets both of the first two
    // checks gets the first layout; if no check passes, the plain layout is used.
    return isMaxHeightMet(context) ? R.layout.view_widget_transparent_4x2_note8
        : isMinHeightMet(context) ? R.layout.view_widget_transparent_4x2_s8
            : isTallEnoughForRows(context) ? R.layout.view_widget_transparent_4x2_hl
                : R.layout.view_widget_transparent_4x2;
  }

  @Override
  public int getRowCount() {
    // Fixed at two rows for this size.
    return 2;
  }
}
