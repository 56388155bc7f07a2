package com.evlavan.live.weather.forecast;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cuebiq.cuebiqsdk.CuebiqSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.evlavan.lib.LibConfig;
import com.evlavan.lib.LibInitializer;
import com.evlavan.live.weather.forecast.activities.BaseActivity;
import com.evlavan.live.weather.forecast.activities.MyLocationActivity;
import com.evlavan.live.weather.forecast.chart.HomePagerAdapter;
import com.evlavan.live.weather.forecast.custom.CustomViewPager;
import com.evlavan.live.weather.forecast.database.ApplicationModules;
import com.evlavan.live.weather.forecast.database.Preference;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.fragments.DailyWeatherFragment;
import com.evlavan.live.weather.forecast.fragments.HourlyDayFragment;
import com.evlavan.live.weather.forecast.fragments.HourlyWeatherFragment;
import com.evlavan.live.weather.forecast.fragments.NavigationDrawerFragment;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.AppLaunchHelper;
import com.evlavan.live.weather.forecast.helper.AutoStartHelper;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.IntentHelper;
import com.evlavan.live.weather.forecast.helper.OngoingNotifier;
import com.evlavan.live.weather.forecast.helper.PlaceRepository;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.remoteconfig.RemoteConfigManager;
import com.evlavan.live.weather.forecast.network.AddressRequestType;
import com.evlavan.live.weather.forecast.network.CurrentLocationLoader;
import com.evlavan.live.weather.forecast.models.Event;
import com.evlavan.live.weather.forecast.models.Location.Address;
import com.evlavan.live.weather.forecast.models.Location.Geometry;
import com.evlavan.live.weather.forecast.models.Location.Location;
import com.evlavan.live.weather.forecast.models.LocationNetwork;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.radar.RadarActivity;
import com.evlavan.live.weather.forecast.service.LocationService;
import com.evlavan.live.weather.forecast.service.OngoingNotificationService;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;
import com.evlavan.live.weather.forecast.weather.AppState;
import com.evlavan.live.weather.forecast.weather.customview.PageLoopListener;
import com.evlavan.live.weather.forecast.weather.indicator.CirclePageIndicator;
import com.evlavan.live.weather.forecast.weather.listener.DebouncedClickListener;
import com.evlavan.live.weather.forecast.weather.listener.ResultListener;
import com.evlavan.live.weather.forecast.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the drawer's item callback through onDrawerItemSelected, ResultListener through
 * onResult, which mirrors lock state on the home icon, and the permission callback, which handles
 * request codes 1004 and 1010.
 */
public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, ResultListener {

    /**
     * Assigned in onCreate before the layout is inflated; getInstance() returns this field once it
     * is set.
     */
    public static MainActivity instance;

    /**
     * Looked up in initViews and set up there with the drawer layout and toolbar; code reaching it
     * from callbacks and receivers checks it for null first.
     */
    public static NavigationDrawerFragment drawerFragment;
    private PageLoopListener pageListener;
    private CirclePageIndicator pageIndicator;
    private Toolbar toolbar;
    private LinearLayout titleToolbar;
    private LinearLayout locationLayout;
    private LinearLayout lockLayout;
    private RelativeLayout optionLayout;
    private ToggleButton temperatureToggle;
    private TextView titleText;
    private TextView lockText;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private ImageView lockIcon;
    private ImageView backgroundImage;
    private View splashView;
    private CustomViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private InterstitialAd giftAd;
    private InterstitialAd openAppAd;
    private ProgressDialog progressDialog;

    private AlertDialog exitDialog, networkDialog;
    private MaterialDialog newsDialog;
    private MaterialDialog proDialog;
    /**
     * True when the launch intent carries KEY_HAS_WIDGET; the pager then jumps to widgetLocation
     * after its delayed setup and again after a current-location reply. Tapping the location icon
     * clears it, so the current-location page is not overridden by the widget's place.
     */
    private boolean hasWidgetExtra;
    private boolean currentLocationEnabled;
    /**
     * Last title passed to setCurrentTitle; back navigation puts it back after a detail screen
     * changed the toolbar.
     */
    private String currentTitle;
    /**
     * Receives lock on/off changes made on this screen. initViews points it at the drawer
     * fragment, and onLockClick, the turn-off dialog and the overlay result call it directly, so
     * those paths rely on initViews having run.
     */
    private ResultListener lockListener;
    private ConnectivityManager connectivityManager;
    private String widgetLocation;
    /**
     * Splash countdown created in startLoadingCountdown; it is cancelled when the wait ends early
     * and again in onDestroy.
     */
    private CountDownTimer loadingTimer;
    /**
     * IP-based current-location lookup; its isLoading() check in requestLocation stops a second
     * request while one is running.
     */
    private CurrentLocationLoader locationRequester;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    public DailyWeatherFragment dailyFragment;
    public HourlyWeatherFragment hourlyFragment;
    public HourlyDayFragment chartFragment;
    Handler handler;
    /**
     * Pages of the home pager. setupPager hands this same list to HomePagerAdapter, so reloads
     * clear and refill it in place and then notify the adapter rather than replacing the list.
     * After every reload in this file addAdToList puts the advertisement entry last, which keeps
     * the list non-empty.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    /**
     * Set by setOfflineMode; while true, handleBackNavigation skips the exit promo and goes
     * straight to the exit preference check.
     */
    public boolean offlineMode = false;
    private boolean lockEnabled = false;
    private boolean firstSettings = false;
    /**
     * True after the user tapped the location icon; when a location arrives the pager moves to
     * page 1. Cancelling the low-accuracy dialog or the network dialog, or denying the location
     * permission, clears it.
     */
    private boolean pendingCurrentLocation = false;
    private int adRetryCount = 0;
    /**
     * Retry counters for the ad loaders below: 0 means the primary id is in use, 1 and 2 the two
     * fallback ids. A successful load or the third failure resets the counter to 0.
     */
    private int bannerRetryCount = 0;
    private int pageBannerRetryCount = 0;
    private int dialogBannerRetryCount = 0;
    private int nativeRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts back navigations out of detail screens; showOpenAppAdPeriodically shows the
     * interstitial when it is 0 or a multiple of 3.
     */
    private int backPressCount = 0;
    /**
     * Set from the OPEN_APP_SETTINGS launch extra; it opens the drawer shortly after start and
     * stops scheduleProVersionDialog from prompting on that launch.
     */
    public boolean openSettingsRequested = false;
    /**
     * True between onStop and onResume. refreshPager skips ad updates and the splash countdown
     * does not show the launch ad while it is set.
     */
    public volatile boolean stopped = false;
    public volatile boolean localeChanged = false;
    /**
     * Cleared in onDestroy; onWeatherResult and onWeatherError ignore current-location replies
     * that arrive after that.
     */
    public volatile boolean alive = true;
    /**
     * Set when a back-navigation interstitial is shown; showExitAdOrDialog then goes straight to
     * the exit dialog instead of showing the ad again.
     */
    public volatile boolean exitAdShown = false;
    /**
     * These two flags tell the shared openAppAd listener why the ad was shown: pendingAdLoad at
     * launch, so onAdClosed finishes home setup, and pendingAdExit at exit, so onAdOpened puts up
     * the exit dialog.
     */
    private volatile boolean pendingAdLoad = false;
    private volatile boolean pendingAdExit = false;
    /**
     * Drives the close-request polling in exitRunnable; exitRunnable sets it to null once it
     * finishes the activity.
     */
    private Handler mainHandler = new Handler();
    /**
     * Posted by startMarquee 3 s after a title change; it switches the title from end ellipsis to
     * a marquee that repeats endlessly (limit -1). Marquee scrolling needs the view selected,
     * which initViews sets.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            titleText.setMarqueeRepeatLimit(-1);
            titleText.setSingleLine(true);
            titleText.setFocusable(true);
        }
    };
    // Polls until the library asks for the app to close, then finishes this activity
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            // The poll repeats every 100 ms until the flag appears. On success the flag is reset
            // and the handler references are dropped before finish(), which ends the loop.
            if (LibConfig.isCloseRequested()) {
                LibConfig.setCloseRequested(false);
                mainHandler.removeCallbacks(exitRunnable);
                exitRunnable = null;
                mainHandler = null;
                finish();
            } else {
                mainHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Passed to AutoStartHelper.showAutoStartDialog by showDialogAutoStartManager; once the dialog
     * button is pressed both the toolbar warning icon and the drawer's auto-start entry are
     * hidden.
     */
    public MaterialDialog.SingleButtonCallback autoStartCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (drawerFragment != null) {
                drawerFragment.hideAutoStartManager();
            }
        }
    };

    /**
     * Handles the location service's broadcast registered in onCreate. A DETECT_LOCATION extra
     * starts the IP lookup through requestLocation instead; otherwise the saved place list is
     * reloaded and the pager built or refreshed.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey(
                    "DETECT_LOCATION")) {
                // request current location again
                requestLocation(true);
            } else {
                dismissProgressDialog();

                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(context));
                addAdToList(addressList);

                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // open current location if needed
                if (viewPager != null && addressList.size() >= 2 && pendingCurrentLocation) {
                    viewPager.setCurrentItem(1);
                }
                // Loads weather for page 1 whenever it is the visible page, whether the jump
                // happened just now or earlier.
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadWeather(1);
                }
            }
        }
    };
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the change; onRestoreInstanceState relaunches the activity when it sees
            // this flag.
            MainActivity.this.localeChanged = true;
        }
    };

    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An exception from the network check leaves hasNetwork false, so the broadcast is
            // handled as a loss of network and the toast appears.
            boolean hasNetwork = false;
            try {
                hasNetwork = WeatherUtils.hasNetworkConnection(MainActivity.this);
            } catch (Exception e) {

            }
            try {
                if (hasNetwork) {
                    // The network dialog is closed once a connection is back, since it was asking
                    // the user to turn one on.
                    if (networkDialog != null && networkDialog.isShowing()) {
                        networkDialog.dismiss();
                    }
                    boolean currentLocationSet = PreferenceHelper.getBooleanSPR(
                            "KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                    // With current location switched on but no current address saved yet, the
                    // lookup is retried with a progress dialog; otherwise the visible page reloads
                    // its weather.
                    if (currentAddress == null && currentLocationSet) {
                        requestLocation(true);
                    } else {
                        if (pagerAdapter != null) {
                            pagerAdapter.loadWeather(viewPager.getCurrentItem());
                        }
                    }
                } else {
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string
                            .network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception ignored) {

            }
        }
    };

    private BroadcastReceiver lockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads KEY_LOCK_SCREEN fresh on each broadcast, so the icon and the drawer's lock
            // entry match the stored setting whoever changed it.
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (drawerFragment != null) drawerFragment.onResult(
                    PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context), "LOCK_HOME");
        }
    };
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once a minute while the receiver is registered; the tick is
            // forwarded to the listeners held by AppState.listenerRegistry.
            AppState.listenerRegistry.notifyClockTick();
        }
    };

    public void setLockListener(ResultListener listener) {
        this.lockListener = listener;
    }

    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState makes the framework skip restoring saved
        // fragment state, so the drawer and pages are rebuilt from scratch on recreation.
        super.onCreate(null);
        // Set before the layout is inflated: the drawer fragment it holds reads getInstance().
        instance = this;
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        // Cleared again in onDestroy, so it tells other parts of the app whether this screen
        // exists.
        BaseApplication.mainActivityRunning = true;
        // The language code of the current configuration locale is handed to LibConfig.
        LibConfig.language = ConfigChangeHandler.getLocale(getResources()).getLanguage();
        WeatherUtils.loadDefaultBackgroundResId();

        UtilsLib.preventCrashError(this);

        // Must exist before initViews: loadInitialAddresses, called from initViews, can reach
        // requestLocation, which calls isLoading() on this object.
        locationRequester = new CurrentLocationLoader(this);
        // KEY_FIRT_SETTINGS marks a first run; while true, initHomeState and the Wi-Fi settings
        // result show the GPS settings dialog once, then store false.
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);
        // These five receivers are unregistered in onDestroy; a receiver added here needs a
        // matching unregister there.
        registerReceiver(connectivityReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter(
                "com.sample.live.weather.forecastBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(lockReceiver, new IntentFilter("com.evlavan.live.weather.forecast.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        // Used by openWifiSettingsIfOffline to test the active network.
        connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // Runs after ButterKnife.bind because initViews touches the bound warning icon, and before
        // updateAutoStartWarning, which reads drawerFragment set by initViews.
        initViews();
        updateAutoStartWarning();

        // Loaded before the countdown starts, since the countdown's ticks test openAppAd and end
        // the wait at once when it is null.
        loadOpenAppAd(getString(R.string.interstitial_open_app));

        startLoadingCountdown();

        handleWidgetSettingsIntent();
        // delay ads to prevent freeze when startup
        new Handler().postDelayed(this::initAdsAfterDelay, 2000);

        // Shows the default background chosen by loadDefaultBackgroundResId above until a page
        // loads its own.
        WeatherUtils.loadImage(this, WeatherUtils.defaultBackgroundResId, backgroundImage, true);
        // clear old cache
        scheduleCacheCleanup();
        // Paired with the unregister in onDestroy; events arrive in onMessageEvent on the main
        // thread.
        EventBus.getDefault().register(this);

        // Starting without a network puts the drawer and pager into offline mode right away.
        if (!UtilsLib.isNetworkConnect(this)) {
            setOfflineMode();
        }
    }

    /**
     * Checks the network again when the delayed post fires, not when onCreate ran.
     */
    private void initAdsAfterDelay() {
        if (WeatherUtils.hasNetworkConnection(this)) {
            initAdsSdk();
            loadAllAds();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        // DARK_BACKGROUND_ENABLE re-reads the dark-background setting, OPEN_NAV_MENU toggles the
        // drawer, CHECK_AUTO_START_MANAGER recomputes the warning, and CURRENT_ADDRESS_CHANGED
        // drops the cached forecast.
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            updateAutoStartWarning();
        } else if (event == Event.CURRENT_ADDRESS_CHANGED) {
            // The current location's forecast is cached under one id wherever it is, so the old
            // place's forecast goes and its page loads the new one.
            ApplicationModules.getInstants().removeWeatherData(this, ApplicationModules.getAddressId(
                    ApplicationModules.getCurrentAddress(this)));
        }
    }

    /**
     * Decides where the auto-start warning appears: nowhere when none of the four background
     * features is enabled, on the toolbar icon when AutoStartHelper allows a warning, otherwise as
     * a drawer entry.
     */
    public void updateAutoStartWarning() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isWeatherNewsEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !WeatherUtils.isLockScreenEnabled(getContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) ivWarningAutoStartManager.setVisibility(View.GONE);
            if (drawerFragment != null) drawerFragment.hideAutoStartManager();
            return;
        }
        // A warning already visible stays as it is, so the helper checks are not repeated.
        if (ivWarningAutoStartManager != null
                && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            // already shown
            return;
        }
        if (AutoStartHelper.shouldShowEnableAutoStart(getContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            if (AutoStartHelper.canShowWarning(getContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else if (drawerFragment != null) {
                drawerFragment.showAutoStartManager();
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (drawerFragment != null) drawerFragment.hideAutoStartManager();
        }
    }

    private void incrementOverlayCancelCount() {
        // The count is kept in SharedPreference, so cancels add up across launches;
        // showNewsPermissionDialog stops asking once it reaches 2.
        int count =
                SharedPreference.getInt(MainActivity.this, "com.acme.live.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0);
        SharedPreference.setInt(MainActivity.this, "com.acme.live.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION",
                (count + 1));
    }

    private boolean hasCancelledOverlayTwice() {
        return SharedPreference.getInt(MainActivity.this,
                "com.acme.live.weather.forecastCOUNT_CANCEL_OVERLAY_PERMISSION", 0) >= 2;
    }

    /**
     * Asks for the overlay permission used by weather news. Nothing happens if news is off, the
     * permission is already granted or the dialog is already open; the Cancel button bumps the
     * persistent cancel count.
     */
    public void showNewsPermissionDialog(boolean shouldCheckIntent) {
        if (!NewsHelper.isNewsEnabled(getContext())) {
            return;
        }
        // if already granted then return
        if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
            return;
        }
        if (newsDialog != null && newsDialog.isShowing()) {
            return;
        }
        // The two-cancel limit applies only when shouldCheckIntent is true; with false the dialog
        // is shown again whatever the count. For example, after two cancels a launch through
        // initHomeState turns news off instead of asking.
        if (hasCancelledOverlayTwice() && shouldCheckIntent) {
            // Disable news after the user cancelled the overlay permission twice
            NewsHelper.setNewsEnabled(getContext(), false);
            return;
        }
        newsDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onNewsPermissionCancel)
                .positiveText(R.string.lbl_grant)
                .onPositive(this::grantOverlayPermission)
                .build();
        newsDialog.show();
    }

    private void onNewsPermissionCancel(MaterialDialog dialog, DialogAction which) {
        incrementOverlayCancelCount();
    }

    private void grantOverlayPermission(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(MainActivity.this);
    }

    /**
     * Runs once the splash wait ends, either at once or after the launch ad closes. The location
     * steps run only with a network, the remaining steps run regardless.
     */
    private void initHomeState() {
        if (WeatherUtils.hasNetworkConnection(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                // On the first run with GPS off, the GPS settings dialog is shown once and
                // KEY_FIRT_SETTINGS stored false; later runs start the location service directly.
                if (!isGpsEnabled() && firstSettings) {
                    firstSettings = false;
                    PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    showGpsSettingsDialog();

                } else {
                    startLocationService();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        applyLockScreenState();
        // handleOpenAppSettingsIntent must run before scheduleProVersionDialog, because it sets
        // openSettingsRequested, which suppresses the pro prompt.
        handleOpenAppSettingsIntent();
        scheduleProVersionDialog();

        showNewsPermissionDialog(true);

        // The launch is reported to AppLaunchHelper last, after the prompts above have been
        // scheduled.
        AppLaunchHelper.onAppLaunched(this);
    }

    private void onAdLoadingFinished() {
        // When the ad is shown, initHomeState is deferred to the ad listener's onAdClosed() through
        // pendingAdLoad. If the activity is stopped, the ad is skipped and home setup runs at
        // once.
        if (!stopped && openAppAd != null && openAppAd.isLoaded()) {
            pendingAdLoad = true;
            openAppAd.show();
        } else {
            initHomeState();
            mProgressLoading.setVisibility(View.GONE);
        }
        // The splash goes away in both branches, but the progress overlay stays while the ad is up
        // and is hidden in onAdClosed.
        splashView.setVisibility(View.GONE);
    }

    private void startLoadingCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);
        // Pro version does not wait for the open app ad
        long total = (FeatureFlags.isPro ? 0 : 5000) + 3000;
        // The timer lasts 8000 ms, or 3000 ms in the pro build, and ticks every 100 ms. For
        // example, with a non-pro build and the ad ready at 4.2 s while the app is active, the
        // next tick cancels the timer and calls onAdLoadingFinished.
        loadingTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The wait continues only while openAppAd exists and either isLoaded() is false or the
                // app is inactive. With no ad object the first tick ends the wait, and so does a
                // ready ad while the app is active.
                if (openAppAd != null &&
                        (openAppAd.isLoaded() == false || BaseApplication.getActive() == false)) {
                    // Elapsed time is total minus remaining: with 8000 total and 4900 remaining,
                    // 3100 ms have passed, so the splash view is hidden while the progress overlay
                    // keeps covering the screen.
                    if (total - millisUntilFinished >= 3000) {
                        splashView.setVisibility(View.GONE);
                    }
                } else {
                    loadingTimer.cancel();
                    onAdLoadingFinished();
                }
            }

            @Override
            public void onFinish() {
                onAdLoadingFinished();
            }
        };
        loadingTimer.start();
    }

    private void scheduleCacheCleanup() {
        // Old hourly forecasts are cleared 3 s after start, away from the initial layout work.
        new Handler().postDelayed(this::clearOldHourlyWeather, 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstants().clearOldDataOfHourlyWeather(getContext());
    }

    public synchronized void loadBackground(int resId) {
        WeatherUtils.loadImage(this, resId, backgroundImage, true);
    }

    /**
     * Warns when the GPS provider is on but the location mode is not high accuracy; the service is
     * started either way and the method returns true.
     */
    public boolean startLocationService() {
        if (!isLocationModeOn() && isGpsEnabled()) {
            showLocationAccuracyDialog();
        }
        startService(new Intent(MainActivity.this, LocationService.class));
        return true;
    }

    public boolean isLocationModeOn() {
        // From KitKat on, only LOCATION_MODE_HIGH_ACCURACY counts as on. A missing setting leaves
        // the mode at 0, which equals LOCATION_MODE_OFF, so the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure
                        .LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY;
        }
        // Before KitKat, any non-empty list of allowed providers counts as on.
        String locationProviders = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure
                .LOCATION_PROVIDERS_ALLOWED);
        return !TextUtils.isEmpty(locationProviders);
    }

    /**
     * Not cancelable: Cancel clears the pending location request and closes the progress dialog,
     * Settings opens location settings with request code 116.
     */
    private void showLocationAccuracyDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative(this::onLowAccuracyCancel)
                .positiveText(R.string.settings)
                .onPositive(this::openLocationSettings)
                .build()
                .show();
    }

    private void onLowAccuracyCancel(MaterialDialog dialog, DialogAction which) {
        pendingCurrentLocation = false;
        dismissProgressDialog();
    }

    private void openLocationSettings(MaterialDialog dialog, DialogAction which) {
        // Code 116 is handled in onActivityResult, which retries with GPS or falls back to the IP
        // lookup.
        startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                116);
    }

    public void handleOpenAppSettingsIntent() {
        // The extra only sets a flag; the delayed check then opens the drawer 200 ms later.
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            openSettingsRequested = true;
        }
        new Handler().postDelayed(this::openSettingsDrawerIfRequested, 200);
    }

    private void openSettingsDrawerIfRequested() {
        if (openSettingsRequested) {
            // openNavigationDrawer toggles: with a detail screen on the back stack it pops that
            // screen instead of opening the drawer.
            openNavigationDrawer();
        }
    }

    public void handleWidgetSettingsIntent() {
        if (getIntent().getExtras() != null
                && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {

            startActivity(new Intent(getContext(), AppWidgetSettingActivity.class));

            // Removing the extra keeps a later call with the same intent from opening the widget
            // settings again.
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    /**
     * Shows the shared interstitial before exit when it is loaded and no back-navigation ad has
     * been shown; onAdOpened then shows the exit dialog because pendingAdExit is set.
     */
    public void showExitAdOrDialog() {
        if (openAppAd != null && openAppAd.isLoaded() && !exitAdShown) {
            pendingAdExit = true;
            openAppAd.show();
        } else {
            showExitDialog();
        }
    }

    /**
     * Builds the home screen views. Addresses are loaded first, the pager is built 1 s later, and
     * the drawer, toolbar and click listeners are wired in between.
     */
    private void initViews() {
        boolean currentLocationSet = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", MainActivity.this);
        loadInitialAddresses();
        // open selected address from widget
        widgetLocation = getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        hasWidgetExtra = getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);

        viewPager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);

        new Handler().postDelayed(this::initPagerAfterDelay, 1000);

        splashView = findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        temperatureToggle = (ToggleButton) findViewById(R.id.tg_temperature_unit_home);

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View navDrawer = findViewById(R.id.navigation_drawer);
        optionLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbar = (LinearLayout) findViewById(R.id.llTitleToolbar);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
        lockLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockText = (TextView) findViewById(R.id.tv_lock_home);
        backgroundImage = (ImageView) findViewById(R.id.ivHome);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // The advertisement label stays as the title until setupPager sets the first address.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);


        giftIcon.setVisibility(View.GONE);

        ivWarningAutoStartManager.setVisibility(View.GONE);

        drawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        // The drawer receives item selections through onDrawerItemSelected.
        drawerFragment.setCallback(this);
        // The drawer hears of lock changes made on the home screen.
        setLockListener(drawerFragment);
        // the navigation drawer takes 90% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        assert navDrawer != null;
        int drawerWidth = navDrawer.getLayoutParams().width = width * 9 / 10;
        drawerFragment.setContainerWidth(drawerWidth);
        // The location icon is shown only when current location is switched on in
        // KEY_CURRENT_LOCATION.
        if (currentLocationSet) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
        splashView.setVisibility(View.VISIBLE);
        // Set up the drawer.
        drawerFragment.setUp(
                R.id.navigation_drawer,
                drawerLayout, toolbar);

        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // While the drawer is open the pager is made unclickable, and closing the drawer restores
        // it.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                viewPager.setClickable(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                viewPager.setClickable(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });
        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        titleToolbar.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // A tap on the title while the drawer is open is ignored.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    return;
                }
                if (WeatherUtils.hasNetworkConnection(MainActivity.this)) {
                    Intent intentMyPlace = new Intent(MainActivity.this, MyLocationActivity.class);
                    MainActivity.this.startActivityForResult(intentMyPlace, 110);
                    // The drawer stays locked closed while the places screen is open;
                    // onActivityResult unlocks it for code 110 whatever the result.
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    MainActivity.this.showNetworkSettingsDialog();
                }
            }
        });
        assert locationLayout != null;
        locationIcon.setOnClickListener(this::onLocationClick);
        giftIcon.setOnClickListener(this::onGiftClick);
        lockLayout.setOnClickListener(this::onLockClick);

        // set lock screen icon, when open app
        refreshLockIcon();
        setupTemperatureToggle();
        // The drawer fragment gets the same main banner id that loadBannerAd later uses for the
        // toolbar banner.
        drawerFragment.loadBannerAd(getString(R.string.banner_id_main));
        updateDarkBackground();

    }

    private void initPagerAfterDelay() {
        // Runs 1 s after initViews; a widget launch then moves the pager to the widget's place.
        setupPager();
        if (hasWidgetExtra) {
            // use intent from widget
            selectPageByAddress(widgetLocation);
        }
    }

    private void onNavigationClick(View view) {
        openNavigationDrawer();
    }

    /**
     * Clears the widget target and marks the request as user-driven, so the arriving location
     * moves the pager to page 1. Without a network the network dialog appears, without permission
     * the permission request, with GPS off the GPS settings dialog.
     */
    private void onLocationClick(View view) {
        hasWidgetExtra = false;
        pendingCurrentLocation = true;
        if (WeatherUtils.hasNetworkConnection(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (isGpsEnabled()) {
                    // Location enabled -> request
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    // Location disabled -> open settings
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            showNetworkSettingsDialog();
        }
    }

    private void onGiftClick(View view) {
        // Offline, the Wi-Fi settings screen opens instead.
        if (WeatherUtils.hasNetworkConnection(getContext())) {
            showGiftAd();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    private void onLockClick(View view) {
        // The stored setting decides the action: off with overlay permission turns it on at once,
        // off without it asks for the permission, on asks for confirmation before turning it off.
        lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        AppState.adsDisabled = false;
        if (!lockEnabled) {
            if (WeatherUtils.canDrawOverlays(MainActivity.this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
            } else {
                // The permission result comes back in onActivityResult under
                // WeatherUtils.REQUEST_CODE_OVERLAY_PERMISSION, which finishes turning the lock
                // screen on.
                WeatherUtils.requestOverlayPermission(MainActivity.this);
            }

        } else {
            showTurnOffLockDialog();
        }
    }

    public void updateDarkBackground() {
        // KEY_DARK_BACKGROUND_ENABLE defaults to false; when true the dark overlay image is loaded
        // over the background.
        boolean isEnable = SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
        if (!isEnable) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
            WeatherUtils.loadImage(this, R.drawable.dark_widget_bg, ivDarkBackground, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing stopped first lets refreshPager below push ads that arrived while the activity
        // was stopped.
        stopped = false;
        BaseApplication.activate();
        // The lock setting can change on other screens, so the icon is re-read on each resume.
        refreshLockIcon();
        refreshPager();
        if (pagerAdapter != null) {
            // The adapter is told which page is visible again; it is null until the delayed pager
            // setup has run.
            pagerAdapter.onPageResumed(viewPager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.deactivate();
    }

    @Override
    protected void onStop() {
        // Stopping also releases the keep-screen-on flag that detail screens may set.
        stopped = true;
        WeatherUtils.setKeepScreenOn(this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // alive is cleared before receivers and EventBus are removed, so late location replies are
        // ignored.
        alive = false;
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(lockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        // A splash countdown still running must not set up a home screen that is gone.
        if (loadingTimer != null) {
            loadingTimer.cancel();
        }
        BaseApplication.mainActivityRunning = false;
        super.onDestroy();
    }

    /**
     * Pro builds and launches that open the settings drawer skip the prompt; otherwise it is
     * checked 500 ms later.
     */
    private void scheduleProVersionDialog() {
        if (!FeatureFlags.isPro && !openSettingsRequested) {
            // show alert to get the pro version
            new Handler()
                    .postDelayed(this::showProVersionDialogIfDue, 500);
        }
    }

    /**
     * Counts launches that reach this check, unless the prompt was turned off. Counts 1, 2, 3 show
     * it at 3 and store 5; the next calls give 6, 7, 8, 9, 10, so it shows again on the eighth
     * call, then on every fifth after that.
     */
    private void showProVersionDialogIfDue() {

        if (!SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false)) {
            int count =
                    SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0) + 1;
            SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", count);

            // shown on the 3rd launch and then on every 5th
            if (count > 0 && (count == 3 || count % 5 == 0)) {
                if (count == 3) {
                    SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
                }

                showProVersionDialog();
            }
        }
    }

    public void setTemperatureToggleVisible(boolean isVisible) {
        if (isVisible) {
            temperatureToggle.setVisibility(View.VISIBLE);
        } else {
            temperatureToggle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSettingsRefresh() {
        super.onSettingsRefresh();
        temperatureToggle.setChecked(Boolean.parseBoolean(
                PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getContext())));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The flag comes from localeReceiver. The relaunch clears the task so a fresh activity
        // starts with the new locale, and this one finishes.
        if (localeChanged) {
            // relaunch so the changed locale is applied
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void loadAllAds() {
        // Loads the four ad slots the home screen uses, each with its own retry chain, plus the
        // promo banner, which has none.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            // Top main
            loadBannerAd(getString(R.string.banner_id_main));
            // exit dialog
            loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog));
            // Big native
            loadNativeAdMain(getString(R.string.advanced_native_main));
            // Banner page
            loadPageBannerAd(getString(R.string.banner_medium_ad_page));
            loadPromoAd();
        }
    }

    /**
     * Builds the launch interstitial. Nothing is loaded when ads are off, offline, or when
     * PreferenceHelper.canShowAdsOPA rejects it based on the time saved when the last one opened.
     */
    private void loadOpenAppAd(String adId) {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            if (!PreferenceHelper.canShowAdsOPA(getContext())) {
                DebugLog.loge("RETURN when previous show OPA less than 3 minutes");
                return;
            }
            openAppAd = AdHelper.createInterstitialAd(getContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                    DebugLog.loge(
                            "\n---\nadsId: " + adId + "\ntryToReloadInterstitialOPA: " + interstitialRetryCount + "\n---");
                    // retry twice with the fallback ids
                    if (interstitialRetryCount < 2) {
                        interstitialRetryCount++;
                        if (interstitialRetryCount == 1) {
                            loadOpenAppAd(getString(R.string.interstitial_open_app_retry_1));
                        } else if (interstitialRetryCount == 2) {
                            loadOpenAppAd(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        openAppAd = null;
                        interstitialRetryCount = 0;
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // Memory the time show this ad
                    PreferenceHelper.saveTimeShowAdsOPA(getContext(), System.currentTimeMillis());
                    // When shown at exit, the exit dialog is opened under the ad so it is waiting
                    // when the ad closes.
                    if (pendingAdExit) {
                        pendingAdExit = false;
                        showExitDialog();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Only a launch-time showing continues home setup; a back-navigation or exit
                    // showing leaves pendingAdLoad false.
                    if (pendingAdLoad) {
                        pendingAdLoad = false;
                        mProgressLoading.setVisibility(View.GONE);
                        initHomeState();
                    }
                }
            });
        }
    }

    private void loadBannerAd(String adId) {
        // The new banner replaces AppState.mainBannerView at once, before it loads; the pager
        // reads that field when refreshPager runs.
        if (FeatureFlags.adsEnabled) {
            AppState.mainBannerView = AdHelper.createBannerAd(getContext(), adId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (AppState.mainBannerView != null) {
                                AppState.mainBannerView.setVisibility(View.GONE);
                            }
                            DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                            if (bannerRetryCount < 2) {
                                // The failed view is detached from its parent before the retry
                                // replaces the AppState reference, so the parent does not keep a
                                // dead banner.
                                if (AppState.mainBannerView != null && AppState.mainBannerView.getParent() != null) {
                                    ((ViewGroup) AppState.mainBannerView.getParent()).removeView(AppState.mainBannerView);
                                }
                                bannerRetryCount++;
                                if (bannerRetryCount == 1) {
                                    loadBannerAd(getString(R.string.banner_id_main_retry_1));
                                } else if (bannerRetryCount == 2) {
                                    loadBannerAd(getString(R.string.banner_id_main_retry_2));
                                }
                            } else {
                                bannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            bannerRetryCount = 0;
                            if (AppState.mainBannerView != null) {
                                AppState.mainBannerView.setVisibility(View.VISIBLE);
                            }
                            // call refresh to attach new ad to screen
                            refreshPager();
                        }
                    });
        }
    }

    private void loadPromoAd() {
        // Unlike the other slots, this one is loaded without a network check or retries; a failed
        // load just hides the view.
        if (FeatureFlags.adsEnabled) {
            AppState.promoBannerView = AdHelper.createMediumBannerAd(getContext(),
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            AppState.promoBannerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AppState.promoBannerView.setVisibility(View.VISIBLE);
                            // Each fragment present gets its bottom banner redrawn; fragments not
                            // yet created are skipped.
                            if (hourlyFragment != null) {
                                hourlyFragment.updateBottomBanner();
                            }
                            if (dailyFragment != null) {
                                dailyFragment.updateBottomBanner();
                            }
                            if (chartFragment != null) {
                                chartFragment.updateBottomBanner();
                            }
                        }
                    });
        }
    }

    private void loadDialogBannerAd(String adId) {
        // This large banner is later attached to the exit dialog by showExitDialog; its retries
        // follow the same 0, 1, 2 counter pattern.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            AppState.dialogBannerView = AdHelper.createLargeBannerAd(getContext(), adId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (AppState.dialogBannerView != null) {
                                AppState.dialogBannerView.setVisibility(View.GONE);
                            }
                            DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerDialogQuitApp: " + dialogBannerRetryCount + "\n---");
                            if (dialogBannerRetryCount < 2) {
                                if (AppState.dialogBannerView != null && AppState.dialogBannerView.getParent() != null) {
                                    ((ViewGroup) AppState.dialogBannerView.getParent()).removeView(AppState.dialogBannerView);
                                }
                                dialogBannerRetryCount++;
                                if (dialogBannerRetryCount == 1) {
                                    loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_1));
                                } else if (dialogBannerRetryCount == 2) {
                                    loadDialogBannerAd(getString(R.string.banner_medium_ad_dialog_retry_2));
                                }
                            } else {
                                dialogBannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            dialogBannerRetryCount = 0;
                            if (AppState.dialogBannerView != null) {
                                AppState.dialogBannerView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    private void loadPageBannerAd(String adId) {
        // Large banner shown inside the pager pages; a loaded one triggers refreshPager so the
        // current page shows it.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            AppState.pageBannerView = AdHelper.createLargeBannerAd(getContext(), adId,
                    new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            if (AppState.pageBannerView != null) {
                                AppState.pageBannerView.setVisibility(View.GONE);
                            }
                            DebugLog.loge("\n---\nadsId: " +
                                    adId + "\ntryToReloadBannerAdsPage: " + pageBannerRetryCount + "\n---");
                            if (pageBannerRetryCount < 2) {
                                if (AppState.pageBannerView != null && AppState.pageBannerView.getParent() != null) {
                                    ((ViewGroup) AppState.pageBannerView.getParent()).removeView(AppState.pageBannerView);
                                }
                                pageBannerRetryCount++;
                                if (pageBannerRetryCount == 1) {
                                    loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_1));
                                } else if (pageBannerRetryCount == 2) {
                                    loadPageBannerAd(getString(R.string.banner_medium_ad_page_retry_2));
                                }
                            } else {
                                pageBannerRetryCount = 0;
                            }
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            pageBannerRetryCount = 0;
                            if (AppState.pageBannerView != null) {
                                AppState.pageBannerView.setVisibility(View.VISIBLE);
                                refreshPager();
                            }
                        }
                    });
        }
    }

    private void loadNativeAdMain(String adId) {
        // Tries the app-install format first and falls back to a content ad with the same id. Only
        // the content failure advances the retry counter, so up to three ids are tried in two
        // formats, six requests in the worst case.
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            AdHelper.loadAppInstallAd(getContext(), adId,
                    this::onNativeAdLoaded, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            // fall back to a content ad
                            loadAdvancedNativeMain(adId);
                        }
                    });
        }
    }

    /**
     * A loaded ad resets the retry chain and is inflated into AppState for the pager to place.
     */
    private void onNativeAdLoaded(NativeAppInstallAd ad) {
        nativeRetryCount = 0;
        AppState.nativeAppInstallView = AdHelper.inflateAppInstallAdView(getContext(), ad);
        refreshPager();
    }

    private void loadAdvancedNativeMain(String adId) {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            AdHelper.loadContentAd(getContext(), adId,
                    this::onAdvancedNativeLoaded, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadAdvancedNativeMain: " + nativeRetryCount + "\n---");
                            if (nativeRetryCount < 2) {
                                // Both native views are detached from their parents before
                                // retrying, so neither stays on screen while the next id loads.
                                if (AppState.nativeAppInstallView != null && AppState.nativeAppInstallView.getParent() != null) {
                                    ((ViewGroup) AppState.nativeAppInstallView.getParent()).removeView(AppState.nativeAppInstallView);
                                }
                                if (AppState.nativeContentView != null && AppState.nativeContentView.getParent() != null) {
                                    ((ViewGroup) AppState.nativeContentView.getParent()).removeView(AppState.nativeContentView);
                                }
                                nativeRetryCount++;
                                if (nativeRetryCount == 1) {
                                    loadNativeAdMain(getString(R.string.advanced_native_main_retry_1));
                                } else if (nativeRetryCount == 2) {
                                    loadNativeAdMain(getString(R.string.advanced_native_main_retry_2));
                                }
                            } else {
                                nativeRetryCount = 0;
                            }
                        }
                    });
        }
    }

    private void onAdvancedNativeLoaded(NativeContentAd ad) {
        nativeRetryCount = 0;
        AppState.nativeContentView = AdHelper.inflateContentAdView(getContext(), ad);
        refreshPager();
    }

    private void refreshPager() {
        // Ads are pushed into the pager only while the activity is not stopped and no detail screen
        // is on the back stack.
        // Otherwise the refresh is skipped until a later call.
        if (pagerAdapter != null && viewPager != null
                && !stopped && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            pagerAdapter.refreshAds(viewPager.getCurrentItem());
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location alone counts as disabled here.
        boolean result = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        DebugLog.loge("Location enable:  " + result);
        return result;
    }

    /**
     * Not cancelable: Settings opens location settings with code 116, Cancel falls back to another
     * way of finding the location. Failures while showing are printed, not thrown.
     */
    private void showGpsSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_gps_settings);
        builder.setMessage(R.string.msg_gps_settings);
        builder.setPositiveButton(R.string.button_settings, this::openGpsSettings);
        builder.setNegativeButton(R.string.button_cancel, this::onGpsDialogDismiss);
        builder.setCancelable(false);
        try {
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openGpsSettings(DialogInterface dialog, int which) {
        dialog.dismiss();

        startActivityForResult(
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                116);
    }

    private void onGpsDialogDismiss(DialogInterface dialog, int which) {
        // A user-started request goes to the IP lookup with a progress dialog; otherwise the
        // location service is started, which requests the current address to keep as the default.
        if (pendingCurrentLocation) {
            requestLocation(true);
        } else {
            // request current address to save default address
            startService(new Intent(MainActivity.this, LocationService.class));
        }
        dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The permission result is forwarded to a third-party SDK first, when remote config
        // enables it.
        if (RemoteConfigManager.getInstance().isCuebiqSdkEnabled()) {
            CuebiqSDK.onRequestPermissionsResult(this);
        }
        switch (requestCode) {
            case 1004: {
                // Code 1004 is handled as the location request. Granted with GPS off shows the GPS
                // dialog and stores KEY_FIRT_SETTINGS false; granted with GPS on starts the
                // service; denied clears the pending request and uses the IP lookup.
                boolean result = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (result) {
                    if (!isGpsEnabled()) {
                        showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    pendingCurrentLocation = false;
                    requestLocation(true);
                }
                break;
            }
            case 1010: {
                boolean result = grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The toast appears only when the phone-state permission was denied while the
                // system still allows asking again.
                if (!result && ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this,
                            getString
                                    (R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            }
        }
    }


    public boolean openWifiSettingsIfOffline() {
        // Opens Wi-Fi settings with code 115 and returns true only when there is no connected
        // active network; otherwise it does nothing and returns false.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),
                    115);
            return true;
        }
        return false;
    }

    private void applyLockScreenState() {
        // Brings the lock-screen service in line with the stored KEY_LOCK_SCREEN setting.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockService();
        } else {
            stopLockService();
        }
    }

    private void startLockService() {
        startService(new Intent(MainActivity.this, ServiceLockScreen.class));
    }

    private void stopLockService() {
        stopService(new Intent(MainActivity.this, ServiceLockScreen.class));
    }

    private void initAdsSdk() {
        try {
            // SDK setup errors are printed so ad loading can still be attempted.
            LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressDialog(String message) {
        try {
            // A dialog already showing is closed first, so at most one progress dialog is tracked;
            // the user can cancel it by tapping outside.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInitialAddresses() {
        // Fills the pager list before the pager exists, then asks for the current location if it
        // is switched on but lacks a saved position.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdToList(addressList);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this);
        if (WeatherUtils.hasNetworkConnection(this) && currentLocationEnabled) {
            Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
            if (currentAddress == null || currentAddress.getGeometry() == null) {
                requestLocation(true);
            }
        } else if (!WeatherUtils.hasNetworkConnection(this)) {
            showNetworkSettingsDialog();
        }
    }

    private void requestLocation(boolean isShowDialog) {
        if (locationRequester.isLoading()) {
            // prevent request location twice
            return;
        }
        // The lookup runs only with a network and current location switched on. onWeatherResult
        // and onWeatherError handle its CURRENT_LOCATION_IP reply and close the dialog opened
        // here.
        if (WeatherUtils.hasNetworkConnection(this) && PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (isShowDialog) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            locationRequester.loadLocation(getContext());
        }
    }

    private void showNetworkSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.network_not_found);
        builder.setMessage(R.string.msg_network_setttings);
        builder.setPositiveButton(R.string.button_settings, this::openWifiFromDialog);
        builder.setNegativeButton(R.string.button_cancel, this::onNetworkDialogCancel);
        builder.setCancelable(false);
        // Stored so the connectivity receiver and the Wi-Fi settings result can close it once a
        // network returns.
        networkDialog = builder.create();
        networkDialog.show();
    }

    private void openWifiFromDialog(DialogInterface dialog, int which) {
        openWifiSettingsIfOffline();
        dialog.dismiss();
    }

    private void onNetworkDialogCancel(DialogInterface dialog, int which) {
        pendingCurrentLocation = false;
        dialog.dismiss();
    }

    private void setupPager() {
        // Creates a new adapter on each call, replacing any previous one. With two or more entries
        // the pager starts on page 1; with only the ad entry it stays on page 0 and loads it.
        // addAdToList keeps the list non-empty, so get(0) has an entry.
        try {
            pagerAdapter = new HomePagerAdapter(
                    getSupportFragmentManager(), addressList);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            // The indicator radius is 5 dp in pixels, so a density of 3.0 gives 15 px.
            pageIndicator.setRadius(
                    getResources().getDisplayMetrics().density * 5.0F);
            // The same listener is set on the indicator, so page changes reach it through the
            // indicator.
            pageListener = new PageLoopListener(viewPager, pagerAdapter);
            pageIndicator.setOnPageChangeListener(pageListener);
            if (addressList.size() >= 2) {
                viewPager.setCurrentItem(1);
            }
            setCurrentTitle(addressList.get(0).getFormatted_address());
            if (addressList.size() == 1) {
                pagerAdapter.loadWeather(0);
            }
        } catch (Exception ignored) {

        }
    }

    private void selectPageByAddress(String address) {
        // Case-insensitive match on the formatted address; the first match wins. A null or unknown
        // address matches nothing and leaves the page unchanged.
        if (viewPager == null)
            return;
        for (int i = 0; i < addressList.size(); i++) {
            if (addressList.get(i).getFormatted_address().equalsIgnoreCase(address)) {
                // pager pages are shifted by one
                viewPager.setCurrentItem(i + 1);
                break;
            }
        }
    }

    public void setupTemperatureToggle() {
        // The toggle is set up only in the lite build, which hides the lock control instead.
        if (FeatureFlags.isLiteVersion) {
            lockLayout.setVisibility(View.GONE);
            temperatureToggle.setChecked(Boolean.parseBoolean(
                    PreferenceHelper.getStringKey("KEY_TEMPERATURE_F", getContext())));
            temperatureToggle.setVisibility(View.VISIBLE);
            temperatureToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    if (isChecked) {
                        // The unit is stored as the string "true" or "false", which
                        // onSettingsRefresh parses back.
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "true", getContext());
                    } else {
                        PreferenceHelper.saveStringSPR("KEY_TEMPERATURE_F", "false", getContext());
                    }
                    // restart the ongoing notification so it shows the new unit
                    if (WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                        OngoingNotifier.cancelOngoingNotification(getContext());
                        OngoingNotifier.scheduleOngoingNotification(getContext());
                    }
                    // Registered views redraw temperatures in the new unit.
                    AppState.unitRegistry.notifyUnitChanged();
                }
            });
        }
    }

    public TextView getLockText() {
        return lockText;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation is handled as a back press.
        onBackPressedAction();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable; Turn off stores false, updates the icon and the drawer and stops the lock
     * service, Keep does nothing.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockListener.onResult(false, "LOCK_HOME");
                stopLockService();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void refreshLockIcon() {
        // Also refreshes the lockEnabled field from KEY_LOCK_SCREEN.
        lockEnabled = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getContext());
        if (lockEnabled) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationClickable(boolean click) {
        locationLayout.setClickable(click);
        titleToolbar.setClickable(click);
    }

    public void setNavigationIcon(Drawable drawable) {
        toolbar.setNavigationIcon(drawable);
    }

    /**
     * The title is stored after the marquee restarts, so back navigation can restore it.
     */
    public void setCurrentTitle(String title) {
        titleText.setText(title);
        startMarquee();
        currentTitle = title;
    }

    public void startMarquee() {
        // Starts with an end ellipsis; removing the pending runnable before posting restarts the 3
        // s wait when titles change quickly.
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacks(marqueeRunnable);
        handler.postDelayed(marqueeRunnable, 3000);
    }

    /**
     * Routes results by request code: 115 Wi-Fi settings, 110 places screen, 116 location
     * settings, the overlay permission code, and 888 radar. Several blocks can run for one code,
     * since they are separate if statements.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        boolean currentLocationSet = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", MainActivity.this);
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(MainActivity.this);
            if (WeatherUtils.hasNetworkConnection(this)) {
                if (networkDialog != null && networkDialog.isShowing()) {
                    networkDialog.dismiss();
                }
                // Back from Wi-Fi settings on a first run with the permission granted, current
                // location on and GPS off, the GPS dialog appears.
                if (RuntimePermissions.checkAccessLocationPermission(getContext()) &&
                        currentLocationSet && !isGpsEnabled() && firstSettings) {
                    showGpsSettingsDialog();
                }

                // A missing current position starts the service when location and permission are
                // available, otherwise the IP lookup; with a position the visible page reloads.
                if ((currentAddress == null || currentAddress.getGeometry() == null)
                        && currentLocationSet) {
                    if (WeatherUtils.isLocationEnabled(getContext())
                            && (RuntimePermissions.checkAccessLocationPermission(getContext()))) {
                        startLocationService();
                    } else {
                        requestLocation(true);
                    }
                } else {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadWeather(viewPager.getCurrentItem());
                    }
                }
            } else {
                showNetworkSettingsDialog();
            }
        }
        // 110 returns from MyLocationActivity, which locked the drawer closed when it opened.
        // The intent is read only with RESULT_OK.
        if (requestCode == 110) {
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        if (resultCode == Activity.RESULT_OK && requestCode == 110) {
            refreshLocationButtons();
            // KEY_ADDRESS_LIST_BE_CHANGED means the saved places changed, so the list is reloaded
            // and the pager rebuilt before selecting the returned place.
            if (intent.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressList();
                setupPager();
            }
            if (intent.hasExtra("KEY_FORMATTED_ADDRESS")) {
                selectPageByAddress(intent
                        .getStringExtra("KEY_FORMATTED_ADDRESS"));
            }
        }

        if (requestCode == 116) {
            // Back from location settings: GPS on starts the service with a progress dialog.
            if (isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                // use ip address
                requestLocation(true);
            }
        }
        if (requestCode == WeatherUtils.REQUEST_CODE_OVERLAY_PERMISSION) {
            // Without the permission the drawer is told the lock is off. With it, the lock screen
            // is turned on as in onLockClick and the auto-start warning is recomputed, since the
            // lock screen counts as a background feature.
            if (!WeatherUtils.canDrawOverlays(MainActivity.this)) {
                lockListener.onResult(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockListener.onResult(true, "LOCK_HOME");
                Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockService();
                updateAutoStartWarning();
            }
            refreshLockIcon();
        }
        // The radar screen returns the place it showed in ADDRESS_NAME; the pager is rebuilt first
        // when the saved list changed there.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 888
                && intent.getExtras() != null
                && intent.getExtras().containsKey("ADDRESS_NAME")) {
            if (intent.getExtras().containsKey("KEY_ADDRESS_LIST_BE_CHANGED")) {
                reloadAddressList();
                setupPager();
            }
            selectPageByAddress(intent.getExtras().getString("ADDRESS_NAME"));
        }
    }

    private void reloadAddressList() {
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        addAdToList(addressList);

        // automatically load current location
        if (!addressList.isEmpty() && addressList.get(0).isCurrentAddress
                && addressList.get(0).getGeometry() == null) {
            requestLocation(true);
        }
    }

    private void dismissProgressDialog() {
        try {
            // The reference is cleared after dismissing, so showProgressDialog can create a fresh
            // one.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFallbackAddresses() {
        // Used when the IP lookup fails and no usable current address is stored; the pager is
        // rebuilt from the list kept by Preference, or from the ad page alone when that list is
        // null.
        try {
            dismissProgressDialog();
            // fallback to cached settings
            addressList.clear();
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            addAdToList(addressList);
            setupPager();
        } catch (Exception ignored) {

        }
    }

    public void setOfflineMode() {
        // The drawer shows its rate entry and the adapter switches to offline display; both are
        // skipped while still null.
        offlineMode = true;
        if (drawerFragment != null) {
            drawerFragment.setRateVisible(true);
        }
        if (pagerAdapter != null) {
            pagerAdapter.setOfflineMode(true);
        }
    }

    @Override
    public void onLoadFailed(VolleyError volleyError) {
        super.onLoadFailed(volleyError);
        setOfflineMode();
        dismissProgressDialog();
    }

    @Override
    public void onWeatherError(AddressRequestType requestType, int errorCode,
                               String errorMessage) {
        super.onWeatherError(requestType, errorCode, errorMessage);
        // Only failures of the IP location lookup are handled here, and only while the activity is
        // alive.
        if (requestType.equals(AddressRequestType.CURRENT_LOCATION_IP) && alive) {
            setOfflineMode();
            dismissProgressDialog();
            Address current = (Address) PreferenceHelper.getObjectSPR(
                    "KEY_OBJECT_ADDRESS", new TypeToken<Address>() {
                    }.getType(), getContext());

            // A stored address with a position is kept; without one the pager falls back to cached
            // places and the error text is shown.
            if (current == null || current.getGeometry() == null) {
                loadFallbackAddresses();
                UtilsLib.showToast(this, errorMessage);
            }
        }
    }

    @Override
    public void onWeatherResult(
            AddressRequestType requestType, String responseString, String addressComponent) {
        super.onWeatherResult(requestType, responseString, addressComponent);
        try {
            // A reply counts as a location only if it is an IP lookup, the activity is alive and
            // the body contains country_code; anything else switches to offline mode.
            if (requestType.equals(AddressRequestType.CURRENT_LOCATION_IP) && alive
                    && responseString.contains("country_code")) {
                locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork locationNetwork = parseLocationNetwork(responseString);
                Address current = ApplicationModules.getCurrentAddress(getContext());
                // Without a saved current address a new one is created and flagged as the current
                // one.
                if (current == null) {
                    current = new Address();
                    current.isCurrentAddress = true;
                }
                // If building the address from the reply throws, the address keeps its previous
                // name or gets the generic current-location label, and it is still saved below
                // without setting KEY_CURRENT_LOCATION.
                try {
                    current.setFormatted_address(locationNetwork.getCity() + ","
                            + locationNetwork.getCountry());
                    current.setGeometry(
                            new Geometry(new Location(locationNetwork.getLatitude(),
                                    locationNetwork.getLongitude())));
                    PreferenceHelper.saveObjectSPR(current,
                            "KEY_OBJECT_ADDRESS", getContext());
                    PreferenceHelper.saveBooleanSPR(
                            "KEY_CURRENT_LOCATION", true, this);
                } catch (Exception ignored) {
                    if (current.getFormatted_address() == null
                            || current.getFormatted_address().isEmpty()) {
                        current.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }

                PreferenceHelper.saveObjectSPR(current,
                        "KEY_OBJECT_ADDRESS", getContext());
                // Delivered to onMessageEvent on the main thread, which drops the cached forecast
                // under the current address id so the page loads the new place.
                EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
                // The ongoing notification restarts for the new place only when it is enabled and
                // the first entry is a real place, not the ad page.
                if (WeatherUtils.isOngoingNotificationEnabled(getContext()) &&
                        (!WeatherUtils.isEmpty(addressList) && !addressList.get(0)
                                .isAdView())) {
                    OngoingNotificationService.start(
                            getContext(), new Intent());

                }
                // The list is refilled in place because the adapter holds the same list.
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getContext()));
                addAdToList(addressList);
                dismissProgressDialog();

                if (pagerAdapter == null) {
                    setupPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // open current location if needed
                if (viewPager != null && addressList.size() >= 2 && pendingCurrentLocation) {
                    // Unlike locationReceiver, this path clears the pending request once the jump
                    // is made.
                    pendingCurrentLocation = false;
                    viewPager.setCurrentItem(1);
                }
                if (viewPager.getCurrentItem() == 1) {
                    pagerAdapter.loadWeather(1);
                }
                if (hasWidgetExtra) {
                    // use intent from widget
                    selectPageByAddress(widgetLocation);
                }
                // The country code from the reply seeds the local city list when it is empty.
                PlaceRepository.loadLocalCitiesIfEmpty(this, locationNetwork.getCountry_code());
            } else {
                setOfflineMode();
            }
        } catch (Exception ignored) {
            setOfflineMode();
            dismissProgressDialog();
        }
    }

    private LocationNetwork parseLocationNetwork(String responseString) {
        // Parses into a JsonObject first, then maps it onto LocationNetwork; malformed JSON
        // returns null after printing the stack trace.
        try {
            Gson gson = new Gson();
            JsonObject obj = gson.fromJson(responseString, JsonObject.class);
            return gson.fromJson(obj, new TypeToken<LocationNetwork>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replaces the detail container; commit throws once the activity state is saved, and
            // such failures are dropped along with the view changes below.
            transaction.replace(R.id.fragment_container, fragment);
            if (addToBackStack)
                transaction.addToBackStack(null);
            transaction.commit();
            // The list covers the pager; the back handlers show it again.
            viewPager.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    private void showOpenAppAdPeriodically() {
        // With ads on, the count goes 0, 1, 2, 3, ...; the ad shows at 0, 3, 6, so on the first,
        // fourth and seventh back navigation, if loaded. The count grows even when no ad is ready.
        if (FeatureFlags.adsEnabled) {
            // show the interstitial on the first and every third back navigation
            if ((backPressCount == 0 || backPressCount % 3 == 0) && openAppAd != null && openAppAd.isLoaded()) {
                openAppAd.show();
                exitAdShown = true;
            }
            backPressCount++;
        }
    }

    public void openRadar() {
        // Offline, a toast is shown and the radar is not opened.
        if (!UtilsLib.isNetworkConnect(getContext())) {
            UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
            return;
        }
        if (!WeatherUtils.isEmpty(addressList) && !addressList.get(0).isAdView()) {
            // The last list entry is the ad page appended by addAdToList, so on that page the
            // radar opens for the first address instead.
            String address = addressList.get(pagerAdapter.getRealPosition(viewPager.getCurrentItem()))
                    .getFormatted_address();
            if (pagerAdapter.getRealPosition(viewPager.getCurrentItem()) == addressList.size() - 1) {
                address = addressList.get(0).getFormatted_address();
            }
            Intent intent = new Intent(this, RadarActivity.class);
            intent.putExtra("ADDRESS_NAME", address);
            startActivityForResult(intent, 888);
        } else {
            UtilsLib.showToast(getContext(), getString(R.string.lbl_location_not_found));
        }
    }

    @Override
    public synchronized void onBackPressedAction() {
        handleBackNavigation();
    }

    public void handleBackNavigation() {
        try {
            // no back navigation while loading
            if (mProgressLoading != null && mProgressLoading.getVisibility() == View.VISIBLE) {
                return;
            }
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();

                viewPager.setVisibility(View.VISIBLE);

                optionLayout.setVisibility(View.VISIBLE);

                // popBackStack is asynchronous, so the refresh is posted to run after the pop,
                // when refreshPager's back-stack check sees the new count.
                new Handler().post(this::refreshPager);

                showOpenAppAdPeriodically();
                WeatherUtils.setKeepScreenOn(MainActivity.this, false);
                // The count still includes the entry being popped, so 1 means the screen is
                // returning to the home pager: the drawer unlocks and the title, menu icon and
                // location buttons come back.
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setCurrentTitle(currentTitle);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    refreshLocationButtons();
                    optionLayout.setVisibility(View.VISIBLE);

                    setLocationLocked(false);
                }

            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                // The exit promo is tried first unless offline; if shown, the activity waits for
                // the promo's close request through exitRunnable.
                boolean promoShown = !offlineMode
                        && LibConfig.showExitPromo(this, 1,
                        AppState.exitPromoConfig,
                        getString(R.string.app_name));
                if (promoShown) {
                    scheduleExitHandler();

                } else {
                    SharedPreferences exitPref = getSharedPreferences(
                            "com.acme.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE);
                    // EXIT_APP_SEL is written by the never-show-again checkbox in the exit dialog;
                    // when set, back on the home screen finishes without asking.
                    boolean exitDialogDisabled = exitPref.getBoolean("EXIT_APP_SEL",
                            false);
                    if (exitDialogDisabled) {
                        finish();
                    } else {
                        showExitAdOrDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleExitHandler() {
        mainHandler.postDelayed(exitRunnable, 100);
    }

    private void refreshLocationButtons() {
        // The location icon is shown and enabled only when current location is switched on; the
        // title is re-enabled either way.
        titleToolbar.setEnabled(true);
        boolean currentLocationSet = PreferenceHelper.getBooleanSPR(
                "KEY_CURRENT_LOCATION", MainActivity.this);
        if (currentLocationSet) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    private void showProVersionDialog() {
        // proDialog is set once and not cleared, so one activity instance shows this prompt at
        // most once.
        if (proDialog != null) return;

        MaterialDialog.Builder builder =
                new MaterialDialog.Builder(this)
                        .content(R.string.lbl_get_pro_version_title)
                        .neutralText(getString(R.string.lbl_later))
                        .positiveText(getString(R.string.lbl_ok))
                        .onPositive(this::onProVersionOk)
                        .negativeText(getString(R.string.lbl_no_thanks))
                        .onNegative(this::onProVersionDeclined);

        // The lite build gets a full-version title; other builds show the content without a title.
        if (FeatureFlags.isLiteVersion) {
            builder.title(R.string.lbl_get_full_version);
        }

        try {
            proDialog = builder.build();
            proDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onProVersionOk(MaterialDialog dialog, DialogAction which) {
        // OK and No thanks both stop future prompts; Later has no handler, so the launch count
        // keeps running.
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        IntentHelper.openDeveloperPage(getContext());
    }

    private void onProVersionDeclined(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_exit_app);
        View view = getLayoutInflater().inflate(R.layout.dialog_exit_app_2, null);
        // The exit dialog hosts the dialog banner loaded by loadDialogBannerAd.
        AdHelper.attachPublisherAdView((RelativeLayout) view.findViewById(R.id.ll_ads_container_exit),
                AppState.dialogBannerView);
        ((CheckBox) view.findViewById(R.id.cb_never_show_again))
                .setOnCheckedChangeListener(this::onNeverShowAgainChanged);
        builder.setView(view);
        builder.setPositiveButton(R.string.btn_yes, this::onExitConfirmed);
        builder.setNegativeButton(R.string.btn_no, MainActivity::onExitCancelled);
        exitDialog = builder.create();
        exitDialog.show();
    }

    private void onNeverShowAgainChanged(CompoundButton button, boolean isChecked) {
        // The checkbox state is saved as soon as it changes, even if the user then taps No.
        SharedPreferences.Editor editor = getSharedPreferences("com.acme.weatherforecast.EXIT_APP_PREF", Context.MODE_PRIVATE).edit();
        editor.putBoolean("EXIT_APP_SEL", isChecked);
        editor.apply();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        // The activity finishes 150 ms after the dialog is dismissed.
        exitDialog.dismiss();
        finishDelayed();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    /**
     * With giftAd null nothing happens. Otherwise it is shown when loaded and loaded again
     * when it is not.
     */
    public void showGiftAd() {
        if (giftAd != null && giftAd.isLoaded()) {
            giftAd.show();
        } else if (giftAd != null) {
            giftAd.loadAd(AdHelper.buildAdRequest(getContext()));
        }
    }

    private void finishDelayed() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        finish();
    }

    public void openNavigationDrawer() {
        try {
            // Offline with an empty cached list only a toast is shown. Otherwise a detail screen
            // on the back stack is popped first; with none, the drawer is toggled.
            if (!WeatherUtils.hasNetworkConnection(this) && Preference.getAddressList(getContext()) != null
                    && Preference.getAddressList(getContext()).size() == 0) {
                Toast.makeText(getContext(), R.string.network_not_found, Toast.LENGTH_LONG).show();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                viewPager.setVisibility(View.VISIBLE);
                optionLayout.setVisibility(View.VISIBLE);
                WeatherUtils.setKeepScreenOn(this, false);
                // The pop is asynchronous, so a count above 1 means another detail screen remains
                // and the back arrow stays; otherwise the home toolbar comes back.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    setNavigationIcon(getResources().getDrawable(R.drawable.ic_menu));
                    refreshLocationButtons();
                    setCurrentTitle(currentTitle);
                    setLocationLocked(false);
                    optionLayout.setVisibility(View.VISIBLE);
                }
            } else if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
            } else {
                NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Item 0 opens the places screen when online, else the network dialog; item 1 moves the
        // pager to page 1, the first list entry.
        switch (position) {
            case 0:
                if (WeatherUtils.hasNetworkConnection(this)) {
                    startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    break;
                }
                showNetworkSettingsDialog();
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        // The bound warning icon opens the auto-start dialog; autoStartCallback hides the warnings
        // after its button is pressed.
        AutoStartHelper.showAutoStartDialog(getContext(), autoStartCallback);
    }

    public void openMyLocation() {
        // Opens the places screen without a network check; the result arrives under code 110,
        // which unlocks the drawer.
        startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbar.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbar.setClickable(true);
        }
    }

    // Moves the advertisement page to the end of the list, adding one if missing
    private void addAdToList(ArrayList<Address> addressList) {
        // Example: [A, Ad, B] becomes [A, B, Ad]; [A, B] becomes [A, B, new ad entry]; an empty
        // list becomes [new ad entry]. Only the first ad entry found is moved.
        Address ad = null;
        try {
            if (addressList == null) {
                addressList = new ArrayList<>();
            }
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    addressList.remove(i);
                    ad = address;
                    break;
                }
            }
            if (ad != null) {
                addressList.add(ad);
            } else {
                addressList.add(new Address(getString(R.string.txt_advertisement), true));
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @Override
    public void onResult(boolean isLock, String fromWhere) {
        // Sets the home lock icon from isLock; fromWhere is not read.
        if (isLock) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /**
     * ButterKnife binds this empty handler during bind in onCreate; the gift icon's handler is
     * replaced by the listener set later in initViews.
     */
    @OnClick({R.id.iv_gift_home, R.id.iv_lock_home})
    void fakeClick() {

    }
}
