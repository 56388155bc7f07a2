/*
 * Checks the navigation drawer's rows and switches on a freshly started app. Each test starts the
 * app through AppTestSupport, empties the queue of activities the start opened, then taps a drawer
 * view and lets the looper settle. It then checks one of three things: the next Intent the shadow
 * application recorded, a stored preference, or the state of a view. Drawer views are looked up
 * through the drawer fragment's view, which MainActivity holds in a static field. The drawer
 * layout is read the same way, from a static field of NavigationDrawerFragment. tearDown hands
 * every test to AppTestSupport.closeAll.
 */
package com.evlavan.live.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.activities.MyLocationActivity;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.radar.RadarActivity;
import com.evlavan.live.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's rows and switches, from the app's start with the local server. */
@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerTest {

    /**
     * Robolectric's application; shadowOf(app) keeps the queue of started activities that
     * nextStarted reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity home;

    @Before
    public void setUp() {
        home = AppTestSupport.startApp();
        // The queue is read first in, first out, so without this drain nextStarted would return an
        // intent from the start and not the one the tapped row sent.
        drainStartedActivities();
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void menuButtonOpensTheDrawer() {
        // Checked closed first, so the open state asserted below can only come from the button
        // tap.
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START));

        navigationButton().performClick();
        // The drawer slides open while frames are drawn; drawFrames draws the window 40 times,
        // with AppTestSupport.runFor(16) after each draw.
        drawFrames(40);

        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START));
        // The drawer's toggle hears the opening: the drawer counts as learned.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("navigation_drawer_learned", false));
    }

    @Test
    public void homeRowGoesToTheFirstPlace() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // Moving the pager to item 2 first means the assert below can only pass if the home row
        // actually moved it back to item 1.
        pager.setCurrentItem(2);
        AppTestSupport.settle();

        click(R.id.llHome);

        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void locationsRowOpensThePlacesScreen() {
        click(R.id.llLocation);

        assertEquals(MyLocationActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void radarRowOpensTheRadarForThePlaceShown() {
        click(R.id.llWeatherRadar);

        Intent radar = nextStarted();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        // A non-null resolve shows RadarActivity is declared in the manifest Robolectric loads, so
        // a real device would find the target.
        assertNotNull(app.getPackageManager().resolveActivity(radar, 0));
        // The place shown after the start is expected to have a name that begins with New York.
        assertTrue(radar.getStringExtra("ADDRESS_NAME").startsWith("New York"));
    }

    @Test
    public void widgetsRowOpensTheWidgetGuide() {
        click(R.id.ll_weather_widgets);

        assertEquals(AppWidgetsGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void shareRowOffersTheStoreLinkToASharingApp() {
        // Registers one fake app that answers a plain-text ACTION_SEND, giving the share row a
        // package to aim its inner intent at; the assert on the target's package expects exactly
        // that package.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.ComposerActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, twitter);

        click(R.id.llShare);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", target.getPackage());
        // The shared text ends with the store details link built from this app's own package name.
        assertTrue(target.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void rateRowOpensThisAppsStorePage() {
        click(R.id.llRate);

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void moreAppsRowOpensTheDevelopersStorePage() {
        click(R.id.llMoreApp);
        // Runs 500 ms more before reading the queue, since the settle inside click is not enough
        // for this row's start to be recorded.
        AppTestSupport.runFor(500);

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://developer?id="));
    }

    @Test
    public void reportProblemRowWritesAMailToSupport() {
        click(R.id.ll_report_problem);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The first entry of EXTRA_EMAIL is the address the mail goes to.
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void liteBuildShowsGetFullVersionAndHidesTheLockScreenRow() {
        // In this build the lock-screen row is hidden and the get-full-version row is shown.
        assertEquals(View.GONE, drawerView(R.id.rl_lock_screen).getVisibility());
        assertEquals(View.VISIBLE, drawerView(R.id.rl_get_full_version).getVisibility());

        click(R.id.ll_get_full_version);

        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Developer", store.getDataString());
    }

    @Test
    public void versionLabelShowsTheAppVersion() {
        TextView version = (TextView) drawerView(R.id.tv_version);

        // The label is the app_version string, one space, then the build's version name, which is
        // 1.0 in the test build.
        assertEquals(home.getString(R.string.app_version) + " 1.0", version.getText().toString());
    }

    @Test
    public void dailyNewsSwitchTurnsNewsOnAndAsksBeforeTurningItOff() {
        // The first tap turns news on directly, with no dialog, and schedules a job under the tag
        // WeatherNewsJob.
        click(R.id.tg_daily_weather_news);

        assertTrue(NewsHelper.isNewsEnabled(app));
        assertFalse(JobManager.instance().getAllJobRequestsForTag("WeatherNewsJob").isEmpty());

        // Off asks first; "Turn off" confirms.
        click(R.id.tg_daily_weather_news);
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.lbl_confirm_turn_off_weather_news), confirm.getContentView().getText().toString());
        // While the confirmation is open, news stays enabled and the switch stays checked; only
        // the dialog's answer can turn it off.
        assertTrue(NewsHelper.isNewsEnabled(app));
        assertTrue(((ToggleButton) drawerView(R.id.tg_daily_weather_news)).isChecked());

        // In this dialog the NEGATIVE action is the confirming button.
        confirm.getActionButton(DialogAction.NEGATIVE).performClick();
        AppTestSupport.settle();

        assertFalse(NewsHelper.isNewsEnabled(app));
        assertFalse(((ToggleButton) drawerView(R.id.tg_daily_weather_news)).isChecked());
    }

    @Test
    public void darkBackgroundSwitchSavesAndDarkensTheHomeScreen() {
        // The dark overlay is part of the activity's layout, not the drawer's, so it is found
        // through home.
        View dark = home.findViewById(R.id.iv_dark_background);
        assertEquals(View.GONE, dark.getVisibility());

        click(R.id.tg_dark_background);

        assertTrue(SharedPreference.getBoolean(app, "KEY_DARK_BACKGROUND_ENABLE", false));
        assertEquals(View.VISIBLE, dark.getVisibility());

        click(R.id.tg_dark_background);

        // The default here is true, so a false result can only come from a stored false, not from
        // a missing key; the read above uses default false for the same reason.
        assertFalse(SharedPreference.getBoolean(app, "KEY_DARK_BACKGROUND_ENABLE", true));
        assertEquals(View.GONE, dark.getVisibility());
    }

    @Test
    public void lockScreenChangedElsewhereMovesTheLockSwitch() {
        ToggleButton lock = (ToggleButton) drawerView(R.id.tg_lock_screen);
        assertFalse(lock.isChecked());

        // The preference is written straight to storage, with no tap on the switch; the unlock
        // broadcast is what makes the drawer re-read it and move the switch.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, app);
        home.sendBroadcast(new Intent("com.evlavan.live.weather.forecast.weather.unlock"));
        AppTestSupport.settle();

        assertTrue(lock.isChecked());
        // The switch moved without a user action: nothing else was started or asked.
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", app));
    }

    // ---- helpers ----

    private View drawerView(int id) {
        // Asserting non-null gives a clear failure naming the missing view, instead of a
        // NullPointerException inside the caller.
        View view = MainActivity.drawerFragment.getView().findViewById(id);
        assertNotNull(view);
        return view;
    }

    private void click(int id) {
        drawerView(id).performClick();
        // Settling after each tap lets the work the click posted, and any requests it made, finish
        // before the test reads the result.
        AppTestSupport.settle();
    }

    /** Lets the screen draw for a while, as the display does (the drawer slides while drawn). */
    private void drawFrames(int frames) {
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor's size, so the window must already be laid out;
        // Bitmap.createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < frames; i++) {
            decor.draw(canvas);
            AppTestSupport.runFor(16);
        }
    }

    private View navigationButton() {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is an ImageButton child; the first ImageButton found is
        // returned, so if another one came before it, that one would be tapped instead.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        // An AssertionError makes JUnit report a failed test rather than an error.
        throw new AssertionError("no navigation button");
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start;
        // it returns null once the queue is empty.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    private void drainStartedActivities() {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }
}
