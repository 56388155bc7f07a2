package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A resized widget is drawn on the tallest layout tier its reported height reaches (three rows: 308,
 * 345 and 415 dp). The tiers tell apart by the size of the temperature text (26, 30, 34, 38 sp).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetResizeTest extends WidgetTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void resizingPicksTheTallerLayoutTier() {
        saveWeather(savePlace("Paris, France", 48.85, 2.35), weatherJson(60, 65, 55, "0"));
        int id = placeWidget(WidgetTransparentProvider_4x3.class, R.layout.view_widget_transparent_4x3);
        assertEquals(26, temperatureTextSp(id));

        resize(id, 320);
        assertEquals(30, temperatureTextSp(id));
        resize(id, 350);
        assertEquals(34, temperatureTextSp(id));
        resize(id, 420);
        assertEquals(38, temperatureTextSp(id));
        resize(id, 200);
        assertEquals(26, temperatureTextSp(id));

        // One row: each tier, laid out at the widget's minimum width and the lowest height that
        // picks it (40 dp is the widget's minHeight), shows all its buttons at their full height.
        id = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        float dp = app.getResources().getDisplayMetrics().density;
        for (int height : new int[]{40, 89, 100, 125}) {
            resize(id, height);
            ViewGroup widget = (ViewGroup) widgets.getViewFor(id);
            Rect bounds = new Rect(0, 0, Math.round(250 * dp), Math.round(height * dp));
            widget.measure(View.MeasureSpec.makeMeasureSpec(bounds.right, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(bounds.bottom, View.MeasureSpec.EXACTLY));
            widget.layout(0, 0, bounds.right, bounds.bottom);
            for (int buttonId : new int[]{R.id.iv_previous_widget, R.id.iv_next_widget, R.id.iv_refresh_widget, R.id.iv_widget_setting}) {
                TextView button = widget.findViewById(buttonId);
                Rect rect = new Rect(0, 0, button.getWidth(), button.getHeight());
                widget.offsetDescendantRectToMyCoords(button, rect);
                int fullHeight = button.getLayout().getHeight() + button.getCompoundPaddingTop() + button.getCompoundPaddingBottom();
                assertEquals(View.VISIBLE, button.getVisibility());
                assertTrue(height + " dp: " + rect, rect.height() > 0 && rect.height() >= fullHeight && bounds.contains(rect));
            }
        }
    }

    /** The system tells the widget's provider its new size (an explicit broadcast, no filter needed). */
    private void resize(int id, int maxHeightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeightDp);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(app, widgets.getAppWidgetProviderFor(id).getClass())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options);
        widgets.getAppWidgetProviderFor(id).onReceive(app, intent);
        idle();
    }

    private int temperatureTextSp(int id) {
        TextView temperature = (TextView) view(id, R.id.tv_temp);
        return Math.round(temperature.getTextSize() / app.getResources().getDisplayMetrics().scaledDensity);
    }
}
