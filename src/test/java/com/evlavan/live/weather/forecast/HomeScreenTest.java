package com.evlavan.live.weather.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.chart.HomePagerAdapter;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.fragments.WeatherHomeFragment;
import com.evlavan.live.weather.forecast.helper.AutoStartHelper;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

/** The home screen, each case from the app's start (SettingActivity) with the local server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** The local server answers the IP lookup of 127.0.0.1 with this place. */
    private static final String IP_PLACE = "New York,US";

    /**
     * The Robolectric application, used for string lookups, preferences and broadcasts without
     * going through an activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Destroys every activity AppTestSupport started and idles the looper, so their timers do
        // not run into the next test.
        AppTestSupport.closeAll();
    }

    @Test
    public void startShowsTheSplashThenThePagerOfTheIpLocationThePlacesAndTheAdPage() {
        // A saved place before the start gives the pager a second real page after the IP place.
        Address paris = new Address();
        paris.setFormatted_address("Paris, France");
        paris.setGeometry(new Geometry(new Location(48.8566, 2.3522)));
        Preference.saveAddress(app, paris);

        // launch only creates the screens, and nothing has run on the main looper yet, so the
        // splash and the progress overlay are still visible.
        MainActivity home = AppTestSupport.launch(null).get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.progress_loading).getVisibility());

        // settle lets the first server answers arrive, and runFor(9000) moves the clock past the 8
        // s splash wait.
        AppTestSupport.settle();
        AppTestSupport.runFor(9000);

        // The open-app ad never fills, so the wait ends and both overlays go.
        assertEquals(View.GONE, home.findViewById(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.progress_loading).getVisibility());

        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
        // Three real pages: the IP place, Paris and the ad page. getCount adds one looping copy at
        // each end, which gives 5, and position 1 is the first real page.
        assertEquals(3, adapter.getRealCount());
        assertEquals(5, adapter.getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(IP_PLACE, placeAt(adapter, 1).getFormatted_address());
        assertTrue(placeAt(adapter, 1).isCurrentAddress);
        assertEquals("Paris, France", placeAt(adapter, 2).getFormatted_address());
        assertTrue(placeAt(adapter, 3).isAdView());
        // the looping copies at both ends
        assertTrue(placeAt(adapter, 0).isAdView());
        assertEquals(IP_PLACE, placeAt(adapter, 4).getFormatted_address());

        // The toolbar title follows the shown page, here the current location.
        assertEquals(IP_PLACE, ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        WeatherHomeFragment page = AppTestSupport.currentPage(home);
        assertNotNull(page);
        TextView temperature = (TextView) page.getView().findViewById(R.id.tvTemperature);
        // A non-empty temperature shows that the forecast for the page arrived and was drawn.
        assertFalse(temperature.getText().toString().isEmpty());
    }

    @Test
    public void closingTheHomeDuringTheSplashEndsItsCountdownAndEventSubscription() {
        // The home is destroyed before its looper has run anything. Running 9 s afterwards lets
        // any countdown that was still scheduled fire.
        ActivityController<MainActivity> home = AppTestSupport.launch(null);
        home.pause().stop().destroy();
        AppTestSupport.runFor(9000);

        // the countdown would have hidden the splash of the closed screen as it set up a home
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.rl_splash).getVisibility());
        // Destroying the screen must also have unregistered it from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(home.get()));
    }

    @Test
    public void offlineStartShowsTheNetworkDialogAndComingOnlineFindsTheLocation() throws Exception {
        // The network is marked as down before the start, so the app begins in offline mode.
        AppTestSupport.setOnline(false);
        MainActivity home = AppTestSupport.startHome(null).get();

        assertTrue(home.offlineMode);
        Dialog networkDialog = findDialogWithText(home.getString(R.string.msg_network_setttings));
        assertNotNull(networkDialog);
        assertTrue(networkDialog.isShowing());
        // With no network the IP lookup never ran, so no current address was stored.
        assertNull(ApplicationModules.getCurrentAddress(home));

        // A connectivity change while still offline only shows the network-not-found toast.
        AppTestSupport.sendConnectivityChange();
        assertEquals(home.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());

        // a forecast cached for the current location when it was elsewhere (Hobart)
        String hobart = new Scanner(new URL(ApiUrls.getWeatherUrl(-42.88, 147.33, 0)).openStream()).useDelimiter("\\A").next();
        // Caches the Hobart forecast, read straight from the local server, under the
        // current-location key. The last check can then show that coming online replaces it.
        ApplicationModules.getInstants().saveWeatherData(home, "CURRENT_ADDRESS", WeatherUtils.parseWeatherEntity(hobart));

        // The network comes back and the broadcast tells the app. Running 2 s and settling lets
        // the IP lookup and the forecast request finish.
        AppTestSupport.setOnline(true);
        AppTestSupport.sendConnectivityChange();
        AppTestSupport.runFor(2000);
        AppTestSupport.settle();

        assertFalse(networkDialog.isShowing());
        assertEquals(IP_PLACE, ApplicationModules.getCurrentAddress(home).getFormatted_address());
        assertEquals(IP_PLACE, ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
        // The New York time zone shows that the Hobart forecast was overwritten rather than kept.
        assertEquals("America/New_York", ApplicationModules.getInstants().getWeatherData(home, "CURRENT_ADDRESS").getTimezone());
    }

    @Test
    public void backShowsTheExitDialogAndItsNeverShowAgainChoiceIsKept() {
        MainActivity home = AppTestSupport.startApp();

        // settle lets the exit dialog appear before it is searched for.
        home.onBackPressed();
        AppTestSupport.settle();
        AlertDialog exit = (AlertDialog) findDialogWithText(home.getString(R.string.msg_exit_app));
        assertNotNull(exit);
        // The never-show-again box is ticked before confirming, so the choice is saved along with
        // the exit.
        CheckBox neverShowAgain = (CheckBox) exit.findViewById(R.id.cb_never_show_again);
        neverShowAgain.performClick();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The clock runs 300 ms before the screen is checked for finishing.
        AppTestSupport.runFor(300);
        assertTrue(home.isFinishing());

        // Next start: Back leaves at once, without the dialog.
        MainActivity again = AppTestSupport.startApp();
        // Keeps the latest dialog, so the identity check below shows that Back opened no new
        // dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        again.onBackPressed();
        AppTestSupport.settle();
        assertTrue(again.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void proDialogShowsOnTheThirdStartAndEveryFifthAfter() {
        String pitch = app.getString(R.string.lbl_get_pro_version_title);
        // Three full starts within one test. Each one is closed and the shadow dialog list is
        // reset, so a dialog from an earlier start cannot be found again.
        for (int start = 1; start <= 3; start++) {
            ActivityController<MainActivity> home = AppTestSupport.startHome(null);
            AppTestSupport.runFor(1000);
            MaterialDialog pro = (MaterialDialog) findDialogWithText(pitch);
            if (start < 3) {
                assertNull("start " + start, pro);
            } else {
                assertNotNull(pro);
                // "Later": it comes back
                pro.getActionButton(DialogAction.NEUTRAL).performClick();
                // The neutral button leaves the disable flag false, so the pitch can come back.
                assertFalse(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));
            }
            AppTestSupport.closeAll();
            ShadowDialog.reset();
        }
        // The 3rd start moved the count to 5; starts 4 to 7 count 6 to 9 without the dialog.
        assertEquals(5, SharedPreference.getInt(app, "GET_PRO_APP_VERSION", 0));
        // Setting the counter to 9 skips starts 4 to 7, so the next start counts as the 8th, when
        // the pitch is due again.
        SharedPreference.setInt(app, "GET_PRO_APP_VERSION", 9);

        AppTestSupport.startHome(null);
        AppTestSupport.runFor(1000);
        MaterialDialog pro = (MaterialDialog) findDialogWithText(pitch);
        assertNotNull("8th start", pro);
        // "No, thanks": never again
        pro.getActionButton(DialogAction.NEGATIVE).performClick();
        // The negative button sets the disable flag, which ends the pitch for good.
        assertTrue(SharedPreference.getBoolean(app, "GET_PRO_APP_VERSION_DISABLE", false));
    }

    @Test
    public void temperatureToggleSwitchesTheUnitAndRedrawsThePage() {
        MainActivity home = AppTestSupport.startApp();
        // The toggle starts visible and unchecked, which matches the Celsius unit shown on the
        // page.
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.tg_temperature_unit_home);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertFalse(toggle.isChecked());
        WeatherHomeFragment page = AppTestSupport.currentPage(home);
        TextView unit = (TextView) page.getView().findViewById(R.id.tvTypeTemperature);
        TextView temperature = (TextView) page.getView().findViewById(R.id.tvTemperature);
        assertEquals("C", unit.getText().toString());
        // The whole-degree Celsius value is read before the toggle, to compare against the redrawn
        // value.
        int celsius = Integer.parseInt(temperature.getText().toString());

        toggle.performClick();
        AppTestSupport.settle();

        // The unit preference is kept as the string "true", not as a boolean.
        assertEquals("true", PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", home));
        assertEquals("F", unit.getText().toString());
        int fahrenheit = Integer.parseInt(temperature.getText().toString());
        // celsius * 9 is whole but / 5.0 is not, so the expected value keeps its fraction. 21 °C
        // expects 69.8, and the tolerance of 2 covers the rounding of both shown numbers.
        assertEquals(celsius * 9 / 5.0 + 32, fahrenheit, 2);
    }

    @Test
    public void pagerLoopsFromTheCopyPagesToTheRealOnes() {
        MainActivity home = AppTestSupport.startApp();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        HomePagerAdapter adapter = (HomePagerAdapter) pager.getAdapter();
        // The real count includes the ad page, so the last real position equals places and the
        // copy of the first page sits at places + 1.
        int places = adapter.getRealCount();

        // before the first place is the copy of the last (the ad page): it jumps to the real one
        pager.setCurrentItem(0);
        // One second lets the pager finish its jump from the copy to the real page.
        AppTestSupport.runFor(1000);
        // With 3 real pages, position 0 copies the last page, so the pager lands on position 3,
        // real index 2, which is the ad page with the advertisement title.
        assertEquals(places, pager.getCurrentItem());
        assertEquals(places - 1, adapter.getRealPosition(pager.getCurrentItem()));
        assertEquals(app.getString(R.string.txt_advertisement),
                ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());

        // after the last place is the copy of the first: it jumps back to page 1
        pager.setCurrentItem(places + 1);
        // Position places + 1 copies the first place, so the pager returns to position 1 and the
        // IP place's title.
        AppTestSupport.runFor(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(IP_PLACE, ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void autoStartWarningShowsWhenABackgroundFeatureIsOn() {
        // a phone whose maker has an auto-start screen, and the daily notification on
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // The daily notification setting is on, stored as the string "true". Together with the
        // auto-start screen added above, this makes the warning due.
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app);

        MainActivity home = AppTestSupport.startApp();
        View warning = home.findViewById(R.id.iv_warning_auto_start_manager);
        // The warning icon shows in the toolbar only after the start, once both conditions hold.
        assertEquals(View.VISIBLE, warning.getVisibility());

        warning.performClick();
        AppTestSupport.settle();
        MaterialDialog dialog = (MaterialDialog) findDialogWithText(app.getString(R.string.lbl_auto_start_title));
        assertNotNull(dialog);
        // The negative button is the "Later" choice of the auto-start dialog.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        AppTestSupport.settle();
        // "Later": the toolbar warning goes; the reminder stays in the drawer only
        assertEquals(View.GONE, warning.getVisibility());
        // canShowWarning turns false for the toolbar, while shouldShowEnableAutoStart stays true
        // for the drawer.
        assertFalse(AutoStartHelper.canShowWarning(app));
        assertTrue(AutoStartHelper.shouldShowEnableAutoStart(app));
    }

    @Test
    public void minuteTickRefreshesTheClockOfThePage() {
        MainActivity home = AppTestSupport.startApp();
        TextView clock = (TextView) AppTestSupport.currentPage(home).getView().findViewById(R.id.tvHour);
        String shown = clock.getText().toString();
        assertFalse(shown.isEmpty());
        // Overwrites the clock with a marker, so any new text shows that the tick redrew it.
        clock.setText("--");

        // The minute-tick broadcast is sent to the application just as the system would send it.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        AppTestSupport.settle();

        assertNotEquals("--", clock.getText().toString());
    }

    /** The page's place, as the adapter hands it to the page at that pager position. */
    private static Address placeAt(HomePagerAdapter adapter, int position) {
        // Each page gets its Address as a Serializable under the "Address" key of its fragment
        // arguments.
        return (Address) adapter.getItem(position).getArguments().getSerializable("Address");
    }

    /** The showing dialog one of whose texts is the given text, or null. */
    private static Dialog findDialogWithText(String text) {
        // Skips dialogs that are closed or have no window. A match needs a visible TextView whose
        // trimmed text equals the given text exactly.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null && AppTestSupport.shownTexts(
                    dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }
}
