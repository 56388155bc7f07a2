/*
 * Opens RadarActivity with the exact intent the home passes to startActivityForResult. It then
 * checks the WebView page address, the progress panel and its timeout, the layer menu, reload, and
 * the result handed back on leaving. The home's place is New York, so the URLs carry its
 * coordinates, and the saved layer drives both the page query and the label. Checks read the
 * shadow WebView's last loaded URL, which holds either the page address or the latest javascript:
 * call.
 */
package com.evlavan.live.weather.forecast.radar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The radar screen, opened from the home as the drawer's Radar row does. */
@RunWith(RobolectricTestRunner.class)
public class RadarActivityTest {

    private ActivityController<MainActivity> home;
    private RadarActivity radar;
    private WebView map;

    @Before
    public void openRadarFromTheHome() {
        home = AppTestSupport.startHome(null);
        home.get().openRadar();
        // Reusing the intent the home queued keeps the place extras exactly as the home sends
        // them.
        Intent intent = shadowOf(home.get()).getNextStartedActivityForResult().intent;
        radar = Robolectric.buildActivity(RadarActivity.class, intent).setup().get();
        map = radar.findViewById(R.id.web_view_radar);
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void opensTheMapPageAtThePlaceWithTheSavedLayerAndUnit() {
        assertTrue(text(R.id.tv_address_radar).startsWith("New York"));
        assertEquals("Radar", text(R.id.tv_type_radar));

        // The default layer is radar, with the coordinates as the home stores them.
        assertTrue(shadowOf(map).getLastLoadedUrl().endsWith("?lat=40.7128&lng=-74.006&overlay=radar"));

        PreferenceHelper.setRadarType(radar, "TEMPERATURE");
        // A fresh activity built from the same intent reads the layer saved just above.
        RadarActivity again = Robolectric.buildActivity(RadarActivity.class, radar.getIntent()).setup().get();
        String page = shadowOf((WebView) again.findViewById(R.id.web_view_radar)).getLastLoadedUrl();
        // The temperature layer adds its unit; %C2%B0C is °C percent-encoded in UTF-8.
        assertTrue(page, page.endsWith("?lat=40.7128&lng=-74.006&overlay=temp&metric=%C2%B0C"));
    }

    @Test
    public void progressPanelShowsWhileLoadingAndTheTimeoutHidesIt() {
        View panel = radar.findViewById(R.id.rl_progress);
        // Calls the clients directly, as the WebView itself would while loading.
        shadowOf(map).getWebViewClient().onPageStarted(map, "page", null);
        shadowOf(map).getWebChromeClient().onProgressChanged(map, 42);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The progress value is shown as a percentage.
        assertEquals("42%", text(R.id.tv_progress));

        // At 89 s the panel still shows and at 91 s it is gone, so the timeout falls between the
        // two.
        shadowOf(getMainLooper()).idleFor(89, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void layerMenuNeedsANetworkListsTheLayersAndAppliesThePickedOne() {
        // While offline the drop-down does not open and a toast is shown instead.
        AppTestSupport.setOnline(false);
        radar.findViewById(R.id.iv_drop_menu).performClick();
        assertEquals(radar.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());

        AppTestSupport.setOnline(true);
        // Lets the connectivity change be delivered before the next tap.
        shadowOf(getMainLooper()).idle();
        radar.findViewById(R.id.iv_drop_menu).performClick();
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        // Measuring and laying out makes the RecyclerView bind view holders; without it
        // findViewHolderForAdapterPosition returns null.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 1000);
        // The menu lists six layers, with Wind at position 3.
        assertEquals(6, menu.getAdapter().getItemCount());

        View wind = menu.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Wind", ((TextView) wind.findViewById(R.id.tv_type_map_radar)).getText().toString());
        wind.performClick();

        // Picking a layer saves it, updates the label and closes the menu.
        assertEquals("WIND", PreferenceHelper.getRadarType(radar));
        assertEquals("Wind", text(R.id.tv_type_radar));
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu_radar).getVisibility());
        // The layer is switched by a javascript call on the loaded page rather than a reload, and
        // wind gets the km/h unit.
        assertEquals("javascript:W.overlays.wind.setMetric('km/h')", shadowOf(map).getLastLoadedUrl());
    }

    @Test
    public void reloadRecentresOnThePlaceAndBackReturnsItToTheHome() {
        radar.findViewById(R.id.btn_radar_reload).performClick();
        // Reload recentres by setting the current layer again on the loaded page.
        assertEquals("javascript:W.store.set('overlay', 'radar')", shadowOf(map).getLastLoadedUrl());

        shadowOf(getMainLooper()).idle();
        radar.findViewById(R.id.btn_back_radar).performClick();
        assertTrue(radar.isFinishing());
        // Back finishes with RESULT_OK, and the result intent carries the place's name under
        // ADDRESS_NAME.
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        Intent result = shadowOf(radar).getResultIntent();
        assertTrue(result.getStringExtra("ADDRESS_NAME").startsWith("New York"));
    }

    /**
     * Reads the current text of a radar-screen TextView by id.
     */
    private String text(int id) {
        return ((TextView) radar.findViewById(id)).getText().toString();
    }
}
