/*
 * Drives the widget settings activity against one placed 4x1 transparent widget and checks that
 * both the saved preferences and the widget's drawn views change. setUp stores a current-location
 * address with weather and turns the location-name option off. It places the widget before the
 * activity is built, so the widget exists when settings change. Each test clicks controls in the
 * activity, runs the main looper, then reads WidgetSettings and the widget's views.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.view.View;
import android.widget.ImageView;

import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.widgets.WidgetSettings;
import com.evlavan.live.weather.forecast.widgets.WidgetTestBase;
import com.evlavan.live.weather.forecast.widgets.transparent.WidgetTransparentProvider_4x1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The widget settings screen saves its switches and the opacity, and the placed widgets follow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppWidgetSettingActivityTest extends WidgetTestBase {
    private int widgetId;
    private AppWidgetSettingActivity activity;

    @Before
    public void setUp() {
        // the current location is on and known
        Address here = new Address();
        here.setFormatted_address("Hanoi, Vietnam");
        here.setGeometry(new Geometry(new Location(21.03, 105.85)));
        PreferenceHelper.saveObjectSPR(here, "KEY_OBJECT_ADDRESS", app);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, app);
        here.isCurrentAddress = true;
        saveWeather(here, weatherJson(80, 85, 75, "0"));
        // With the place-name option off, the widget labels the current location with the generic
        // string, which the first assertion of the switch test relies on.
        WidgetSettings.setShowCurrentLocationName(app, false);
        widgetId = placeWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
    }

    @Test
    public void switchesAreSavedAndTheWidgetsRedrawByThem() {
        assertEquals(app.getString(R.string.txt_current_location), text(widgetId, R.id.tv_address_name));
        assertEquals(View.VISIBLE, view(widgetId, R.id.iv_widget_setting).getVisibility());

        toggle(R.id.switch_show_current_location);
        toggle(R.id.switch_show_setting_on_widget);
        toggle(R.id.switch_open_calendar);
        toggle(R.id.switch_open_alarm);
        // The date-time value is read before toggling because setUp does not fix it, so the check
        // is that it flips, whatever it started as.
        boolean dateTime = WidgetSettings.isShowDateTime(app);
        toggle(R.id.switch_show_date_time);

        assertTrue(WidgetSettings.isShowCurrentLocationName(app));
        assertFalse(WidgetSettings.isShowSettingOnWidget(app));
        assertTrue(WidgetSettings.isOpenCalendarWhenClickDate(app));
        assertTrue(WidgetSettings.isOpenAlarmWhenClickTime(app));
        assertEquals(!dateTime, WidgetSettings.isShowDateTime(app));
        // No explicit widget update is made in this test, so the new address text and the hidden
        // setting icon must come from a redraw that the switch clicks themselves cause.
        assertEquals("Hanoi, Vietnam", text(widgetId, R.id.tv_address_name));
        assertEquals(View.GONE, view(widgetId, R.id.iv_widget_setting).getVisibility());
    }

    @Test
    public void changeOpacitySavesTheOpacityAndTheWidgetsUseIt() {
        activity.findViewById(R.id.rl_change_opacity).performClick();
        idle();
        assertEquals(app.getString(R.string.lbl_change_opacity), activity.getSupportActionBar().getTitle());
        AppCompatSeekBar seekBar = activity.findViewById(R.id.seek_bar_opacity);
        assertEquals(5, seekBar.getProgress());

        // Progress 40 is stored as 0.4, so the slider works in hundredths of full opacity.
        seekBar.setProgress(40);
        activity.findViewById(R.id.btn_apply).performClick();
        idle();

        assertEquals(0.4f, WidgetSettings.getTransparentOpacity(app), 0.001f);
        assertEquals(app.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        Bitmap background = ((BitmapDrawable) ((ImageView) view(widgetId, R.id.iv_background_widget)).getDrawable()).getBitmap();
        // 0.4 of the 255 alpha maximum is 102, and the delta of 2 absorbs rounding in the drawn
        // bitmap. The bitmap holds real pixels only because the class runs in native graphics
        // mode.
        assertEquals(102, Color.alpha(background.getPixel(0, 0)), 2);
    }

    /**
     * Each click is followed by idling the main looper, so anything the click posts to the main
     * thread has run before the next assertion.
     */
    private void toggle(int switchId) {
        activity.findViewById(switchId).performClick();
        idle();
    }
}
