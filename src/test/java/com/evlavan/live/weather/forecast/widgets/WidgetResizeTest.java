package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A resized widget is drawn on the tallest layout tier its reported height reaches (three rows: 308,
 * 345 and 415 dp). The tiers tell apart by the size of the temperature text (26, 30, 34, 38 sp).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetResizeTest extends WidgetTestBase {

    @Test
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
    }

    /** The system tells the widget's provider its new size (an explicit broadcast, no filter needed). */
    private void resize(int id, int maxHeightDp) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeightDp);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setClass(app, WidgetTransparentProvider_4x3.class)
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
