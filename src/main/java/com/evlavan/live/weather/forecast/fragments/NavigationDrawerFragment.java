/*
 * Runs the app's navigation drawer. Menu rows close the drawer and open screens or dialogs. Five
 * toggles save feature settings and start or stop the related services. A banner ad falls back to
 * two other ids, and a language picker, fed by SIM-then-IP country detection, restarts the app.
 * The host must implement NavigationDrawerCallbacks and be a MainActivity, and it must call setUp,
 * which fills the static drawerLayout and drawerView that closeDrawer and selectItem use. The
 * programmaticChange flag mutes the lock-screen handler during code-driven updates, and
 * ignoreToggles mutes the ongoing handler for a second after setup.
 */
package com.evlavan.live.weather.forecast.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.gson.reflect.TypeToken;
import com.evlavan.live.weather.forecast.FeatureFlags;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.database.PreferenceHelper;
import com.evlavan.live.weather.forecast.helper.AdHelper;
import com.evlavan.live.weather.forecast.helper.AutoStartHelper;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.evlavan.live.weather.forecast.helper.IntentHelper;
import com.evlavan.live.weather.forecast.helper.NotificationScheduler;
import com.evlavan.live.weather.forecast.helper.OngoingNotifier;
import com.evlavan.live.weather.forecast.helper.WeatherUtils;
import com.evlavan.live.weather.forecast.models.Event;
import com.evlavan.live.weather.forecast.models.Settings;
import com.evlavan.live.weather.forecast.network.ApiUrls;
import com.evlavan.live.weather.forecast.network.HttpClient;
import com.evlavan.live.weather.forecast.news.NewsHelper;
import com.evlavan.live.weather.forecast.service.ServiceLockScreen;
import com.evlavan.live.weather.forecast.core.StartupHelper;
import com.evlavan.live.weather.forecast.weather.listener.ResultListener;
import com.evlavan.live.weather.forecast.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment used for managing interactions for and presentation of a navigation
 * drawer.
 */
public class NavigationDrawerFragment extends WeatherInfoFragment implements View.OnClickListener, ResultListener {
    /** Remember the position of the selected item. */
    private int selectedPosition = 1;
    /**
     * Assigned in setupViews from rootView. onResume, onResult and preferenceReceiver write to
     * them without null checks, while onMessageEvent checks dailyNewsToggle for null first.
     */
    private ToggleButton lockScreenToggle;
    private ToggleButton alarmToggle;
    private ToggleButton ongoingToggle;
    private ToggleButton dailyNewsToggle;
    private ToggleButton darkModeToggle;
    /**
     * Stays true until markInitialized runs 1000 ms after setupViews. Only onOngoingToggled reads
     * it, so setChecked calls made in that window do not start or cancel the ongoing service.
     */
    private boolean ignoreToggles = true;
    /**
     * Set around code-driven setChecked calls. Of the toggle handlers only onLockScreenToggled
     * reads it, and it clears the flag when it skips, so one setting covers at most one skipped
     * lock-screen event.
     */
    private boolean programmaticChange = false;
    private LinearLayout rateLayout;
    /**
     * Counts the fallback banner loads tried after a failure, from 0 to 2. It is reset to 0 on a
     * successful load or after the second fallback also fails.
     */
    private int adRetryCount = 0;
    private ViewGroup bannerContainer;
    /**
     * Host activity cast in onAttach and cleared in onDetach; selectItem reports positions through
     * it only while it is not null.
     */
    private NavigationDrawerCallbacks callbacks;
    /** Helper component that ties the action bar to the navigation drawer. */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so these are shared by every instance and outlive this fragment's views. setUp fills
     * them, and closeDrawer and selectItem skip closing while drawerLayout is null.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    private View rootView;
    private OngoingNotifier ongoingNotifier;
    /**
     * Mirrors the navigation_drawer_learned preference read in onCreate; the first drawer opening
     * sets both.
     */
    private boolean navigationDrawerLearned;
    private RelativeLayout fullVersionLayout;
    private RelativeLayout lockScreenLayout;
    /**
     * Receives lock-screen changes made here as onResult(state, "LOCK_SETTINGS"). It is set
     * through setCallback and called without a null check.
     */
    private ResultListener callback;
    private com.google.android.gms.ads.doubleclick.PublisherAdView adView;
    /**
     * Captured in onCreate. onCreateView registers this fragment as the activity's lock listener,
     * so onResult receives lock-screen changes coming from the activity.
     */
    private MainActivity hostActivity;
    private String lockChangeSource;
    Unbinder unbinder;
    /**
     * Width in pixels of the banner's container. loadBannerAd converts it to dp and skips the ad
     * below 320, so at the default 0 no ad loads until setContainerWidth supplies a real width.
     */
    private float containerWidth = 0;

    public void setContainerWidth(float containerWidth) {
        this.containerWidth = containerWidth;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }

    /**
     * Re-reads every stored toggle state each time the screen returns, for example after leaving
     * for a system settings screen. The daily notification is stored as the string "true" or
     * "false", hence parseBoolean.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Mutes onLockScreenToggled while the stored values are pushed into the toggles. The other
        // handlers still run for any toggle whose state actually changes.
        programmaticChange = true;
        alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_ONGOING_NOTIFICATION", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNewsToggle.setChecked(NewsHelper.isNewsEnabled(getContext()));
        darkModeToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        programmaticChange = false;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists because setupViews and the toggle handlers query it for
        // notification permission.
        ongoingNotifier = new OngoingNotifier(getContext());
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        navigationDrawerLearned = sp.getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // This key must match the one written in onSaveInstanceState().
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        // Casting here makes any host other than MainActivity fail with ClassCastException. The
        // receiver resyncs the toggles on ServiceLockScreen.ACTION_LOCK_SCREEN_CHANGED broadcasts.
        hostActivity = (MainActivity) getActivity();
        hostActivity.registerReceiver(preferenceReceiver, new IntentFilter(ServiceLockScreen.ACTION_LOCK_SCREEN_CHANGED));
        setHasOptionsMenu(true);
        // register EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Undoes both registrations from onCreate, using the activity instance captured there.
     */
    @Override
    public void onDestroy() {
        hostActivity.unregisterReceiver(preferenceReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Unbinding clears the ButterKnife-bound rows, which is why showAutoStartManager and its
     * siblings check rlAutoStartManager for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Delivered on the main thread, and the null check covers events that arrive before
     * onCreateView. Example: news turned off elsewhere leads to setChecked(false), which runs
     * onDailyNewsToggled; that handler finds news already disabled and does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.WEATHER_NEWS_STATUS_CHANGED && dailyNewsToggle != null) {
            dailyNewsToggle.setChecked(NewsHelper.isNewsEnabled(getContext()));
        }
    }

    /**
     * Writes the key that onCreate restores.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    /**
     * ButterKnife must bind before setupViews, which hides rlAutoStartManager. hostActivity was
     * set in onCreate, which runs earlier.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setupViews();
        hostActivity.setLockListener(this);

        return rootView;
    }

    /**
     * Wires the rows to onClick and the toggles to their handlers. Initial checked states are set
     * before the listeners are attached, so those first setChecked calls run no handler.
     */
    public void setupViews() {

        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // If the package lookup throws, the version label keeps its layout text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + pInfo.versionName);
        } catch (Exception ignored) {
        }
        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llLanguageSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionLayout = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenLayout = rootView.findViewById(R.id.rl_lock_screen);

        bannerContainer = rootView.findViewById(R.id.ll_banner_bottom_menu);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        alarmToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkModeToggle = rootView.findViewById(R.id.tg_dark_background);


        // Below API 21 the radar row is hidden, so its click case is never reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llLanguageSettings.setOnClickListener(this);
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);
        new TypeToken<Settings>() {
        }.getType();
        // Without notification permission the alarm toggle stops taking taps. The ongoing state
        // set here is then overwritten by the stored preference right after.
        if (ongoingNotifier.areNotificationsEnabled()) {
            alarmToggle.setClickable(true);
            ongoingToggle.setChecked(true);
        } else {
            alarmToggle.setClickable(false);
            ongoingToggle.setChecked(false);
        }
        alarmToggle.setChecked(WeatherUtils.isDailyNotificationEnabled(getActivity()));
        ongoingToggle.setChecked(WeatherUtils.isOngoingNotificationEnabled(getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        lockScreenToggle.setOnCheckedChangeListener((v, isChecked) -> onLockScreenToggled(v, isChecked));
        alarmToggle.setOnCheckedChangeListener((v, isChecked) -> onAlarmToggled(v, isChecked));
        ongoingToggle.setOnCheckedChangeListener((v, isChecked) -> onOngoingToggled(v, isChecked));
        dailyNewsToggle.setOnCheckedChangeListener((v, isChecked) -> onDailyNewsToggled(v, isChecked));
        darkModeToggle.setOnCheckedChangeListener((v, isChecked) -> onDarkBackgroundToggled(v, isChecked));

        updateAdVisibility();
        // Opens the ongoing handler 1000 ms later; until then onOngoingToggled returns at once.
        new Handler().postDelayed(() -> markInitialized(), 1000);
    }

    /**
     * Calls made with programmaticChange set are skipped once, and the flag is cleared so the next
     * user change is handled. Checking saves KEY_LOCK_SCREEN and starts the service (or asks for
     * the overlay permission); unchecking saves false and stops the service.
     */
    private void onLockScreenToggled(CompoundButton v, boolean isChecked) {
        if (programmaticChange) {
            programmaticChange = false;
            return;
        }
        // Turning on needs the draw-over-other-apps permission. Without it nothing is saved, and
        // the flag is set so the next lock-screen event is dropped: on return, onResume pushes the
        // stored false into the toggle and that change is the one skipped.
        if (isChecked) {
            if (WeatherUtils.canDrawOverlays(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                callback.onResult(true, "LOCK_SETTINGS");
                startLockScreenService();
            } else {
                programmaticChange = true;
                WeatherUtils.requestOverlayPermission(getActivity());
            }
        } else if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity())) {
            PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
            callback.onResult(false, "LOCK_SETTINGS");
            WeatherUtils.stopLockScreen(getActivity());
        }
        ((MainActivity) getContext()).updateAutoStartWarning();

    }

    /**
     * Stores the daily flag as a string and schedules or cancels the daily jobs. Without
     * notification permission only a toast appears: nothing is stored or scheduled, and the toggle
     * shows its new state until onResume or the receiver resets it from the preference.
     */
    private void onAlarmToggled(CompoundButton v, boolean isChecked) {
        if (ongoingNotifier.areNotificationsEnabled()) {
            if (isChecked) {
                NotificationScheduler.scheduleDailyNotifications(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationScheduler.cancelDailyNotificationJobs(getContext());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns at once while ignoreToggles is still set by setupViews.
     */
    private void onOngoingToggled(CompoundButton v, boolean isChecked) {
        if (ignoreToggles) {
            return;
        }

        if (ongoingNotifier.areNotificationsEnabled()) {
            if (isChecked) {
                // StartupHelper is told only about a real off-to-on change, judged by the stored
                // preference before it is overwritten below.
                if (!WeatherUtils.isOngoingNotificationEnabled(getContext()))
                    StartupHelper.onOngoingNotificationEnabled();
                NotificationScheduler.startOngoingService(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", true, getActivity());
            } else {
                NotificationScheduler.cancelOngoingNotifications(getContext());
                PreferenceHelper.saveBooleanSPR("KEY_ONGOING_NOTIFICATION", false, getActivity());
            }
            ((MainActivity) getContext()).updateAutoStartWarning();
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Checking enables news and shows the permission dialog only when news was off, so re-checking
     * while news is on does nothing. Unchecking with the activity's openSettingsRequested flag set
     * disables news directly and clears the flag; otherwise the confirm dialog decides.
     */
    private void onDailyNewsToggled(CompoundButton v, boolean isChecked) {
        if (isChecked) {
            if (!NewsHelper.isNewsEnabled(getContext())) {
                NewsHelper.setNewsEnabled(getContext(), true);
                ((MainActivity) getContext()).showNewsPermissionDialog(false);
            }
        } else {
            if (NewsHelper.isNewsEnabled(getContext())) {
                if(((MainActivity) getContext()).openSettingsRequested) {
                    NewsHelper.setNewsEnabled(getContext(), false);
                    // This setChecked re-enters the handler, but news is already disabled, so the
                    // inner branch does nothing.
                    dailyNewsToggle.setChecked(false);
                    ((MainActivity) getContext()).openSettingsRequested = false;
                } else {
                    showDisableNewsDialog();
                }
            }
        }
    }

    /**
     * Both branches post the same DARK_BACKGROUND_ENABLE event, so subscribers learn the new state
     * from KEY_DARK_BACKGROUND_ENABLE. Widgets are redrawn either way.
     */
    private void onDarkBackgroundToggled(CompoundButton v, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.updateWidgets(getContext());
    }

    private void markInitialized() {
        ignoreToggles = false;
    }

    /**
     * Requests an ad only when ads are enabled, the device has a network connection and the
     * container is at least 320 dp wide. Each call, including each retry, builds a new view and
     * attaches it to bannerContainer.
     */
    public void loadBannerAd(final String adId) {
        if (FeatureFlags.adsEnabled && UtilsLib.isNetworkConnect(getContext())) {
            DebugLog.loge("width: " + UtilsLib.convertPixelsToDp(getContext(), containerWidth));
            if (UtilsLib.convertPixelsToDp(getContext(), containerWidth) < 320)
                return;
            adView = AdHelper.createBannerAd(getContext(), adId, new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                    DebugLog.loge("\n---\nadsId: " + adId + "\ntryToReloadBannerAds: " + adRetryCount + "\n---");

                    // Retry trace: count 0 fails and becomes 1, loading retry_1; that fails and
                    // the count becomes 2, loading retry_2; that fails, the count resets to 0 and
                    // the banner stays hidden. That makes three requests in all.
                    if (adRetryCount < 2) {
                        // The failed view is detached first so the retry's new view does not sit
                        // beside it in the container.
                        if (adView != null && adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        adRetryCount++;
                        if (adRetryCount == 1) {
                            loadBannerAd(NavigationDrawerFragment.this.getString(R.string.banner_id_main_retry_1));
                        } else if (adRetryCount == 2) {
                            loadBannerAd(NavigationDrawerFragment.this.getString(R.string.banner_id_main_retry_2));
                        }
                    } else {
                        adRetryCount = 0;
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // A successful load resets the count, so a later failure again gets both
                    // fallbacks.
                    adRetryCount = 0;
                    if (adView != null) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }
            });
            AdHelper.attachPublisherAdView(bannerContainer, adView);
        }

    }

    /**
     * Lite builds swap the lock-screen row for the full-version row. Pro builds hide the
     * full-version row, and because that check runs second it wins when both flags are set.
     */
    public void updateAdVisibility() {
        if (FeatureFlags.isLiteVersion) {
            lockScreenLayout.setVisibility(View.GONE);
            fullVersionLayout.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isPro) {
            fullVersionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * rateLayout is null until setupViews runs, so calls made before then are ignored.
     */
    public void setRateVisible(boolean isRated) {
        if (rateLayout != null) {
            if (isRated) {
                rateLayout.setVisibility(View.GONE);
            } else {

                rateLayout.setVisibility(View.VISIBLE);

            }
        }

    }

    /**
     * Called only after KEY_LOCK_SCREEN has been saved as true.
     */
    private void startLockScreenService() {
        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent intent = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(intent);
    }

    /**
     * Re-checks the toggle first, since the user has just unchecked it; with news still enabled,
     * that re-entry into onDailyNewsToggled does nothing. "Keep" leaves it checked, and "Turn off"
     * runs onDisableNewsConfirmed.
     */
    public void showDisableNewsDialog() {
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((dialog, action) -> onDisableNewsConfirmed(dialog, action))
                .positiveText(R.string.txt_keep).build().show();
    }

    /**
     * Disables news before unchecking, so the handler re-entered by setChecked(false) finds news
     * already off and shows no second dialog.
     */
    private void onDisableNewsConfirmed(MaterialDialog dialog, DialogAction which) {
        NewsHelper.setNewsEnabled(getContext(), false);
        dailyNewsToggle.setChecked(false);
    }

    /**
     * Bound by ButterKnife in onCreateView and cleared by unbind in onDestroyView, hence the null
     * checks in the methods below.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    public void showAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the auto-start row whatever the background features are. */
    public void hideAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the auto-start row only when all four background features are off. If any is on, the
     * row keeps whatever visibility it has.
     */
    public void updateAutoStartManager() {
        if (WeatherUtils.isOngoingNotificationEnabled(getContext()) || WeatherUtils.isDailyNotificationEnabled(getContext())
                || WeatherUtils.isLockScreenEnabled(getContext()) || WeatherUtils.isWeatherNewsEnabled(getContext())) {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
            return;
        }
        if (rlAutoStartManager != null)
            rlAutoStartManager.setVisibility(View.GONE);
    }


    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onDrawerItemSelected(int position);
    }

    /**
     * Removes any fragment tagged "dialog" and shows the unit dialog 500 ms later. show() commits
     * the prepared transaction, including its back-stack entry.
     */
    private void showUnitSettingsDialog() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnitSettingsDialogFragment.newInstance().show(ft, "dialog");
            }
        }, 500);
    }

    /**
     * Detects the country and shows the language picker for it.
     */
    @SuppressLint("CheckResult")
    void requestLanguageDialog() {
        // concat subscribes to the IP lookup only if the SIM source completes without a non-empty
        // code, because first() stops after the first value that passes the filter. When both
        // sources yield nothing the result is "US", and an error also ends in "US". Lookups run on
        // the io scheduler and the dialog opens on the main thread.
        Observable.concat(getSimCountryObservable(), getCountryByIpObservable()).filter(country -> isNotEmpty(country))
                .first("US").subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(country -> onCountryDetected(country), error -> onCountryError(error));
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty.
     */
    private static boolean isNotEmpty(String country) throws Exception {
        return !TextUtils.isEmpty(country);
    }

    private void onCountryDetected(String country) throws Exception {
        showLanguageDialog(country);
    }

    private void onCountryError(Throwable error) throws Exception {
        showLanguageDialog("US");
    }

    /**
     * Country code looked up by IP, cached after the first successful lookup.
     * **/
    public Observable<String> getCountryByIpObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {

            fetchCountryByIp(emitter);
        });
    }

    /**
     * The cached code is passed to onNext as stored, while a fresh lookup is lowercased. If
     * reading the cache throws, "" is passed, and isNotEmpty drops it downstream.
     */
    private void fetchCountryByIp(ObservableEmitter<String> emitter) throws Exception {
        HttpClient client;
        String countryCodeByIp = "";
        try {
            countryCodeByIp = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryCodeByIp.isEmpty()) {
                emitter.onNext(countryCodeByIp);
                emitter.onComplete();
                return;
            }

        } catch (Exception e) {
            emitter.onNext("");
            emitter.onComplete();
            return;
        }

        try {
            client = new HttpClient();
            // Reached only when no code is cached. Exceptions from the request are swallowed by
            // the catch below.
            countryCodeByIp = client.get(ApiUrls.getCountryCodeUrl());
            if (countryCodeByIp != null && !countryCodeByIp.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", countryCodeByIp);
            }
            // A null or failed response reaches onNext with nothing, because the exception is
            // caught and onComplete still follows.
            emitter.onNext(countryCodeByIp.toLowerCase());
        } catch (Exception e) {

        }

        // Completes on every path, so first() can fall back to "US" when nothing was emitted.
        emitter.onComplete();
    }


    /**
     * Country code from the SIM, or from the network when the SIM has none.
     * **/
    private Observable<String> getSimCountryObservable() {
        return Observable.create((ObservableOnSubscribe<String>) emitter -> {

            fetchSimCountry(emitter);
        });
    }

    /**
     * Emits at most one code: the SIM country if it has exactly two letters, otherwise, on
     * non-CDMA phones, the network country under the same test, both lowercased with Locale.US. A
     * missing code emits nothing and an exception emits "", which the filter drops; either way
     * onComplete lets concat move on to the IP lookup.
     */
    private void fetchSimCountry(ObservableEmitter<String> emitter) throws Exception {
        String countryCode;
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
            countryCode = telephonyManager.getSimCountryIso();
            if (countryCode != null && countryCode.length() == 2) {
                emitter.onNext(countryCode.toLowerCase(Locale.US));
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = telephonyManager.getNetworkCountryIso();
                if (countryCode != null && countryCode.length() == 2) {
                    emitter.onNext(countryCode.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Explanation-only dialog with a single acknowledge button, opened from the info icon without
     * closing the drawer.
     */
    private void showAutoStartDialog() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * ButterKnife binds this to the auto-start row; the dialog reports back through MainActivity's
     * autoStartCallback.
     */
    @OnClick(R.id.ll_auto_start_manager)
    public void onViewClicked() {
        AutoStartHelper.showAutoStartDialog(getContext(), ((MainActivity) getContext()).autoStartCallback);
    }

    /**
     * Called by MainActivity through the listener set in onCreateView, with the flag set so
     * onLockScreenToggled does not act on the change. Clearing the flag afterwards matters when
     * the state was unchanged, since the handler then never ran to clear it.
     */
    @Override
    public void onResult(boolean isLockScreenOn, String lockChangeSource) {
        programmaticChange = true;
        lockScreenToggle.setChecked(isLockScreenOn);
        programmaticChange = false;
        this.lockChangeSource = lockChangeSource;
    }

    /**
     * Registered in onCreate and unregistered in onDestroy on the same activity. Both calls must
     * stay paired, or the receiver leaks or unregistering throws.
     */
    private BroadcastReceiver preferenceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            programmaticChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
            programmaticChange = false;
            // The alarm toggle is set outside the flag, so onAlarmToggled runs whenever the stored
            // daily value differs from the toggle.
            alarmToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        }
    };

    /**
     * Every row except the auto-start info icon closes the drawer. Home selects position 1;
     * location selects position 0 and also locks the drawer closed. Radar opens only when the
     * context is a MainActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMoreApp:
                closeDrawer();
                IntentHelper.openMoreApps(getContext());
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                IntentHelper.openDeveloperPage(getContext());
                break;
            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llShare:
                closeDrawer();
                IntentHelper.shareApp(getActivity());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case R.id.llLocation:
                closeDrawer();
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettingsDialog();
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                IntentHelper.sendProblemReport(getContext());
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                requestLanguageDialog();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDialog();
                break;
        }
    }

    /**
     * Does nothing until setUp has stored the drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param containerId The android:id of this fragment in its activity's layout.
     * @param drawerLayout  The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int containerId, DrawerLayout drawerLayout, Toolbar toolBar) {

        // Finds the fragment's container in the activity, so the container must already be in the
        // activity's layout. The static fields set here then serve closeDrawer and selectItem.
        drawerView = getActivity().findViewById(containerId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolBar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The callback may fire when the fragment is no longer in the state checked by
                // isAdded(); it then stops here.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // Asks the activity to rebuild its options menu each time the drawer closes or
                // opens.
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // The first opening stores navigation_drawer_learned with apply(), which writes in
                // the background; later instances read it in onCreate.
                if (!navigationDrawerLearned) {
                    navigationDrawerLearned = true;
                    SharedPreferences sp = PreferenceManager
                            .getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity());
                    sp.edit().putBoolean("navigation_drawer_learned", true).apply();
                }

                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);

        // Defer code dependent on restoration of previous instance state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Turning the indicator off keeps this toggle's drawer icon off the toolbar.
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    /**
     * Fails fast with a ClassCastException when the host lacks NavigationDrawerCallbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first; if it consumes the item, handling stops here.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Records the position for onSaveInstanceState, optionally closes the drawer and forwards the
     * position to the host. After onDetach the host is not told.
     */
    public void selectItem(int position, boolean toClose) {
        selectedPosition = position;
        if (drawerLayout != null && toClose) {
            drawerLayout.closeDrawer(drawerView);
        }
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    /**
     * Returning true lets any tapped item become selected; the choice is applied only when Done is
     * pressed.
     */
    private static boolean allowLanguageSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
        return true;
    }

    /**
     * currentLanguage starts as the Auto label and becomes the stored language's own-language name
     * when a supported code matches it. That text is searched later to preselect an entry. English
     * is skipped in the loop and added at a fixed place.
     */
    private void showLanguageDialog(String country) {
        String[] languages = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> listDisplay = new ArrayList<>();
        String tempLanguage;
        String currentLanguage = getContext().getString(R.string.lbl_auto);
        String currentLanguageCode = WeatherUtils.getLanguageCodeForCountry(getContext(), country);
        boolean isLanguageExists = false;
        Locale countryLocale = null;
        for (String languageCode : languages) {
            String[] languageArr = languageCode.split("-");
            // Codes such as "pt-BR" split into language and country; plain codes become a
            // language-only Locale.
            final Locale local = languageArr.length > 1 ? new Locale(languageArr[0], languageArr[1]) : new Locale(languageCode);
            if (languageCode.equalsIgnoreCase(ConfigChangeHandler.getLanguage(getContext()))) {
                currentLanguage = local.getDisplayName(local);
            }
            if (!languageCode.equalsIgnoreCase("en")) {
                if (languageCode.equalsIgnoreCase(currentLanguageCode)) {
                    isLanguageExists = true;
                    countryLocale = local;
                } else {
                    listDisplay.add(WeatherUtils.capitalize(local.getDisplayName(local)));
                }
            }
        }
        Collections.sort(listDisplay);
        // Example: with supported codes "en", "fr" and "pt-BR" and a country that maps to "fr",
        // the list is Auto, English, the "fr" name, then the sorted "pt-BR" name.
        if (!currentLanguageCode.equalsIgnoreCase("en") && isLanguageExists) {
            tempLanguage = countryLocale.getDisplayName(countryLocale);
            listDisplay.add(0, WeatherUtils.capitalize(tempLanguage));
        }
        listDisplay.add(0, WeatherUtils.capitalize(new Locale("en").getDisplayName(new Locale("en"))));
        listDisplay.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // The search ignores case because the list entries are capitalized.
        int index = 0;
        for (; index < listDisplay.size(); index++) {
            if (listDisplay.get(index).equalsIgnoreCase(currentLanguage)) {
                break;
            }
        }
        // Nothing matched: preselect the first entry
        if (index >= listDisplay.size()) {
            index = 0;
        }
        tempLanguage = ConfigChangeHandler.getLanguage(getContext());
        // Kept to tell whether Done changed the choice; pressing Done on the preselected entry
        // does nothing.
        final int preselectedIndex = index;
        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(listDisplay)
                .itemsCallbackSingleChoice(index, (dialog, view, which, text) -> allowLanguageSelection(dialog, view, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, action) -> {
                    if (dialog.getSelectedIndex() != preselectedIndex) {
                        // Index 0 is always the Auto entry, stored as "auto".
                        if (dialog.getSelectedIndex() == 0) {
                            ConfigChangeHandler.setLanguage(getContext(), "auto");
                            scheduleRestart();
                        } else {
                            // The chosen label is mapped back to a code by comparing it, ignoring
                            // case, with each code's own-language display name. English at index 1
                            // maps back to "en" this way. If nothing matches, no language is saved
                            // and no restart happens.
                            String languageSelect = listDisplay.get(dialog.getSelectedIndex());
                            for (String element : languages) {
                                String[] langArr = element.split("-");
                                final Locale local = langArr.length > 1 ? new Locale(langArr[0], langArr[1]) : new Locale(element);
                                if (languageSelect.equalsIgnoreCase(local.getDisplayName(local))) {
                                    ConfigChangeHandler.setLanguage(getContext(), element);
                                    scheduleRestart();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    private void scheduleRestart() {
        // Shows a non-cancelable notice for 3000 ms before restartApp, so the user cannot dismiss
        // it early.
        MaterialDialog loadingDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> restartApp(loadingDialog), 3000l);
    }

    /**
     * Restarts the ongoing service when its toggle is on and refreshes widgets. It then starts
     * MainActivity with NEW_TASK and CLEAR_TASK, which clears the current task so the app is
     * rebuilt from a fresh MainActivity.
     */
    private void restartApp(MaterialDialog loadingDialog) {
        loadingDialog.dismiss();
        if (ongoingToggle.isChecked()) {
            NotificationScheduler.startOngoingService(getContext());
        }
        WeatherUtils.updateWidgets(getContext());
        Intent restartIntent = new Intent(getContext(), MainActivity.class);

        restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        restartIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(restartIntent);

    }
}
