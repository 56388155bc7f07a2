/*
 * Saves three places with weather in order, places one 5x1 widget and clicks its next and previous
 * buttons. It checks the shown place after each click and the stored position at the end.
 */
package com.evlavan.live.weather.forecast.widgets;

import static org.junit.Assert.assertEquals;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_5x1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Next and previous move the widget through the saved places and wrap around. */
@RunWith(RobolectricTestRunner.class)
public class WidgetNavigationTest extends WidgetTestBase {

    @Test
    public void nextAndPreviousCycleThroughThePlaces() {
        saveWeather(savePlace("Paris, France", 48.85, 2.35), weatherJson(60, 65, 55, "0"));
        saveWeather(savePlace("Berlin, Germany", 52.52, 13.40), weatherJson(50, 55, 45, "0"));
        saveWeather(savePlace("Tokyo, Japan", 35.68, 139.69), weatherJson(70, 75, 65, "0"));
        int id = placeWidget(WidgetTransparentProvider_5x1.class, R.layout.view_widget_transparent_5x1);
        // A new widget starts on the first saved place.
        assertEquals("Paris, France", text(id, R.id.tv_address_name));

        click(id, R.id.iv_next_widget);
        assertEquals("Berlin, Germany", text(id, R.id.tv_address_name));
        click(id, R.id.iv_next_widget);
        assertEquals("Tokyo, Japan", text(id, R.id.tv_address_name));
        // Next from the last of the three places wraps around to the first.
        click(id, R.id.iv_next_widget);
        assertEquals("Paris, France", text(id, R.id.tv_address_name));

        // Previous from the first place wraps around to the last, whose zero-based position is 2.
        click(id, R.id.iv_previous_widget);
        assertEquals("Tokyo, Japan", text(id, R.id.tv_address_name));
        assertEquals(2, WidgetHelper.getWidgetAddressPosition(app, id));
    }
}
