/*
 * Provides the one-row, 4-wide transparent widget on top of the plain transparent base, choosing
 * among four layouts by height.
 */
package com.evlavan.live.weather.forecast.widgets.transparent;

import android.content.Context;

import com.evlavan.live.weather.forecast.R;

public class WidgetTransparentProvider_4x1 extends BaseTransparentWidget {

  @Override
  public Class getWidgetClass() {
    return WidgetTransparentProvider_4x1.class;
  }

  @Override
  public int getLayoutId(Context context) {
    // The first passing check wins in this order, so a height that meets both of the first two
    // checks gets the first layout; if no check passes, the plain layout is used.
    return isMaxHeightMet(context) ? R.layout.view_widget_transparent_4x1_note8
        : isMinHeightMet(context) ? R.layout.view_widget_transparent_4x1_s8
            : isTallEnoughForRows(context) ? R.layout.view_widget_transparent_4x1_hl
                : R.layout.view_widget_transparent_4x1;
  }

  @Override
  public int getRowCount() {
    // Fixed at one row for this size.
    return 1;
  }
}
